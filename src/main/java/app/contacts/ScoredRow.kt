package app.contacts

/**
 * The best data row found for one (contact, channel) pair, with its score.
 */
data class ScoredRow(
    val dataRowId: Long,
    val mimeType: String,
    val packageName: String,
    val label: String?,
    val score: Int,
)
