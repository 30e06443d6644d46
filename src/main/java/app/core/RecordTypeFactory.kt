package app.core

import app.records.RecordType
import app.records.SeriesSerializer

/** Builds the measures of a record type's series ([RecordType]). */
object RecordTypeFactory {
    fun create(name: String, kind: Int): RecordType = RecordType(SeriesSerializer(), name, kind, null)
}
