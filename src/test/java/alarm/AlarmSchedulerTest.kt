/*
 * Sets the device clock, schedules alarms through AlarmScheduler and reads back what the shadow
 * AlarmManager queued, then checks the next ring time, what a fired ring leaves behind, and how
 * spoken text is parsed. The helpers share one queue: next always schedules alarm id 1, so each
 * call depends on the new schedule for that id replacing the old one. The assertions read the days
 * argument as a bitmask with bit 0 as Monday and bit 6 as Sunday, and 0 as a one-time alarm.
 */
package alarm

import android.app.AlarmManager
import android.os.Looper
import android.os.SystemClock
import app.core.findAlarm
import app.core.saveAlarms
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager

/**
 * When an alarm rings next, and what a ring leaves behind. Days are in January 2030; the 9th is a
 * Wednesday. Package alarm is instrumented so that its clock is the test's clock.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["alarm"])
class AlarmSchedulerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))

    /**
     * clear() zeroes seconds and milliseconds, so every instant built here is on an exact minute
     * in the default time zone.
     */
    private fun at(day: Int, hour: Int, minute: Int = 0) =
        Calendar.getInstance().apply { clear(); set(2030, Calendar.JANUARY, day, hour, minute) }.timeInMillis
    private fun now(day: Int, hour: Int, minute: Int = 0) = SystemClock.setCurrentTimeMillis(at(day, hour, minute))
    private fun alarm(id: Int, days: Int, hour: Int, minute: Int = 0) = Alarm(id, hour, minute, days, "", AlarmKind.ALARM, true, false)
    /**
     * single() fails if the queue holds anything but one alarm, so an earlier schedule for id 1
     * must have been replaced.
     */
    private fun next(days: Int, hour: Int, minute: Int = 0): Long {
        AlarmScheduler.updateAlarm(app, alarm(1, days, hour, minute))
        return alarms.scheduledAlarms.single().triggerAtTime
    }

    @Test
    fun nextRingIsTheNextMatchingTimeOnARepeatDay() {
        // Exact alarms are allowed here, so the trigger times below are the exact ring instants.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        now(9, 8)
        // At Wednesday 8:00, a one-time 9:30 rings today; a one-time 8:00 is not due now and moves
        // to tomorrow.
        assertEquals(at(9, 9, 30), next(0, 9, 30))
        assertEquals(at(10, 8), next(0, 8))
        // 31 is Monday to Friday, so 7:00, already past today, goes to Thursday the 10th; 64 is
        // Sunday only, giving the 13th.
        assertEquals(at(10, 7), next(31, 7))
        assertEquals(at(13, 7), next(64, 7))
        // 4 is Wednesday only: 8:00 on a Wednesday at 8:00 waits a full week, until the 16th.
        assertEquals(at(16, 8), next(4, 8))
        now(12, 8)
        // On Saturday the 12th, a weekday alarm skips the weekend to Monday the 14th; 127, every
        // day, gives 9:00 today.
        assertEquals(at(14, 7), next(31, 7))
        assertEquals(at(12, 9), next(127, 9))
        // Without leave for exact alarms the ring is inexact, and it still wakes the phone.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        next(0, 9)
        assertNull(alarms.scheduledAlarms.single().alarmClockInfo)
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.scheduledAlarms.single().type)
    }

    @Test
    fun afterRingingAOneTimeAlarmIsOffAndARepeatingOneIsArmedAgain() {
        // At 6:59 both alarms' next ring is 7:00 today.
        now(9, 6, 59)
        // Storing the alarms lets the ring handling look them up by id afterwards.
        saveAlarms(app, listOf(alarm(1, 0, 7), alarm(2, 4, 7)))
        AlarmScheduler.updateAlarm(app, alarm(1, 0, 7))
        AlarmScheduler.updateAlarm(app, alarm(2, 4, 7))
        now(9, 7)
        alarms.scheduledAlarms.forEach { alarms.fireAlarm(it) }
        // Idling the main looper runs whatever the fired intents posted, before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(findAlarm(app, 1)!!.enabled)
        val left = alarms.scheduledAlarms.single()
        // The one alarm still queued is the Wednesday repeat, re-armed a week on, identified by
        // its PendingIntent's "alarm_id" extra.
        assertEquals(2 to at(16, 7), shadowOf(left.operation).savedIntent.getIntExtra("alarm_id", 0) to left.triggerAtTime)
    }

    @Test
    fun spokenWordsGiveTheTimeAndTheRestIsTheLabel() {
        // "p.m." turns 7:30 into 19:30, "12.15 am" becomes 0:15, a bare 21 is 21:00, and text with
        // no time gives a null hour, minute 0 and the trimmed label.
        assertEquals(AlarmTime(19, 30, "Doctor at"), AlarmTime.parse("Doctor at 7:30 p.m."))
        assertEquals(AlarmTime(0, 15, "wake up"), AlarmTime.parse("12.15 am wake up"))
        assertEquals(AlarmTime(21, 0, "pills"), AlarmTime.parse("pills 21"))
        assertEquals(AlarmTime(null, 0, "pills"), AlarmTime.parse(" pills "))
    }
}
