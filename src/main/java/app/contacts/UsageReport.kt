package app.contacts

/** Today's use of the kids' games: whether usage can be read, the daily limit and the time used. */
data class UsageReport(val hasAccess: Boolean, val limitMinutes: Int, val usedMillis: Long)
