/*
 * Checks the alarm storage functions against the "chiami_alarms" preferences. A saved list loads
 * back sorted by time, a save under an existing id replaces that alarm, and a lookup by id finds
 * it or gives null. Missing JSON fields take defaults, and one malformed entry empties the whole
 * list. The days bit mask is also turned into text. store() writes raw JSON under "alarms"
 * directly, so the loads can be fed hand-made input.
 */
package app.core

import alarm.Alarm
import alarm.AlarmKind
import android.content.Context
import com.fentaza.chiami.alarms.AlarmsActivity
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AlarmStoreTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private fun store(raw: String) =
        context.getSharedPreferences("chiami_alarms", Context.MODE_PRIVATE).edit().putString("alarms", raw).commit()
    /**
     * Every alarm gets day mask 31 and label "a$id", and only id 2 has the last flag set, so the
     * list comparisons also check that field.
     */
    private fun alarm(id: Int, h: Int, m: Int, on: Boolean = true) = Alarm(id, h, m, 31, "a$id", AlarmKind.ALARM, on, id == 2)

    @Test
    fun alarmsLoadInTimeOrderAndASaveUnderAnIdReplacesIt() {
        saveAlarms(context, listOf(alarm(1, 9, 30), alarm(2, 7, 15), alarm(3, 9, 5)))
        // Sorted by hour and then by minute: 7:15, then 9:05, then 9:30.
        assertEquals(listOf(alarm(2, 7, 15), alarm(3, 9, 5), alarm(1, 9, 30)), loadAlarms(context))

        saveAlarm(context, alarm(1, 6, 0, on = false))
        // Moved to 6:00, alarm 1 now sorts first and the count stays at three, which shows the
        // save replaced the entry instead of adding one.
        assertEquals(listOf(1, 2, 3), loadAlarms(context).map { it.id })
        assertEquals(alarm(1, 6, 0, on = false), findAlarm(context, 1))
        assertNull(findAlarm(context, 9))
    }

    @Test
    fun missingFieldsTakeDefaultsAndOneBadEntryEmptiesTheList() {
        store("""[{"id":4,"h":8,"k":"SNOOZE"}]""")
        // Only id and hour are stored, so minute, days and label fall to 0, 0 and "". The loaded
        // kind is ALARM even though "k" says SNOOZE, and the alarm comes back enabled.
        assertEquals(listOf(Alarm(4, 8, 0, 0, "", AlarmKind.ALARM, true, false)), loadAlarms(context))
        store("""[{"id":1,"h":8},2]""")
        // The bare number 2 is not an object, and the whole list is lost rather than just that
        // entry.
        assertEquals(emptyList<Alarm>(), loadAlarms(context))
    }

    @Test
    fun describeDaysNamesTheRepeatDays() {
        Locale.setDefault(Locale.US)
        val activity = Robolectric.buildActivity(AlarmsActivity::class.java).get()
        assertEquals("Once", activity.describeDays(0))
        // Mask 31 covers bits 0 to 4, and 127 covers all seven bits. 1 or 4 or 64 reads "Mon, Wed,
        // Sun", so bit 0 is Monday and bit 6 is Sunday.
        assertEquals("Weekdays", activity.describeDays(31))
        assertEquals("Every day", activity.describeDays(127))
        assertEquals("Mon, Wed, Sun", activity.describeDays(1 or 4 or 64))
    }
}
