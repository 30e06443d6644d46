/*
 * Checks that DateParser.parse reads the "start" and "end" strings as yyyy-MM-dd dates, trimming
 * surrounding spaces first. A bound that is missing or unreadable, such as "soon", comes back as
 * null, which leaves that side of the range open.
 */
package app.core

import java.util.Calendar
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DateParserTest {
    @Test
    fun startAndEndAreLocalDaysAndMissingOrUnreadableBoundsAreOpen() {
        // clear() zeroes every calendar field before the date is set, so the expected value is
        // local midnight of that day.
        val march1 = Calendar.getInstance().apply { clear(); set(2024, Calendar.MARCH, 1) }.time
        val march31 = Calendar.getInstance().apply { clear(); set(2024, Calendar.MARCH, 31) }.time
        assertEquals(DateRange(march1, march31), DateParser.parse(JSONObject().put("start", "2024-03-01").put("end", " 2024-03-31 ")))
        assertEquals(DateRange(null, null), DateParser.parse(JSONObject().put("end", "soon")))
    }
}
