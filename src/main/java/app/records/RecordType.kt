package app.records

/**
 * One measure over a record type's series: the record type's [name], which reduction [kind] of
 * the series it is, the [field] it reads (null for a whole-record count), and the [serializer]
 * that turns its values into numbers.
 */
class RecordType(val serializer: SeriesSerializer, val name: String, val kind: Int, val field: Any?)
