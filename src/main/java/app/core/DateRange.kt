package app.core

import java.util.Date

/** A window of days from a config entry; a null bound leaves that side open. */
data class DateRange(val start: Date?, val end: Date?)
