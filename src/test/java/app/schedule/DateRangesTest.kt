/*
 * Checks DateRanges.isCurrent on ranges that DateParser builds from a small JSON object. The day
 * strings are relative to today, so the result does not depend on the date the test runs.
 */
package app.schedule

import app.core.DateParser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DateRangesTest {
    /**
     * Moves now by whole days of 86,400,000 ms and formats the result as yyyy-MM-dd in the default
     * zone; an offset of 0 gives today.
     */
    private fun day(offset: Int) = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Date(System.currentTimeMillis() + offset * 86_400_000L))
    /**
     * putOpt leaves out null values, so a null bound means the key is missing from the JSON.
     */
    private fun current(start: String?, end: String?) =
        DateRanges.isCurrent(DateParser.parse(JSONObject().putOpt("start", start).putOpt("end", end)))

    @Test
    fun bothBoundsAreWholeDaysInsideTheRangeAndAMissingOneIsOpen() {
        assertTrue(current(day(0), day(0)))
        assertTrue(current(null, null))
        assertTrue(current(day(-3), null))
        // An end of yesterday is already past even with an open start, and a start of tomorrow has
        // not begun yet.
        assertFalse(current(null, day(-1)))
        assertFalse(current(day(1), null))
    }
}
