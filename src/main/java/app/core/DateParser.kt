/*
 * Turns the optional "start" and "end" yyyy-MM-dd strings of a JSON entry into a DateRange.
 * Missing, blank or unparsable values become null.
 */
package app.core

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/**
 * Locale.ROOT keeps parsing the same whatever the device language, and surrounding spaces are
 * trimmed first.
 */
internal fun parseDate(raw: String?): Date? = if (raw.isNullOrBlank()) null else try { SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(raw.trim()) } catch (_: Exception) { null }
internal fun dateRangeFromJson(item: JSONObject): DateRange = DateRange(parseDate(item.optString("start")), parseDate(item.optString("end")))

object DateParser {
    /** The "start"/"end" window of a config entry ([dateRangeFromJson]). */
    @JvmStatic fun parse(item: JSONObject): DateRange = dateRangeFromJson(item)
}
