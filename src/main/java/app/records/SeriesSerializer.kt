package app.records

/** How the values of a series measure ([RecordType]) are written; series values are plain numbers. */
class SeriesSerializer
