/*
 * Drives the alarm list, its add/edit dialog and the ring screen through Robolectric. Each test
 * checks what loadAlarms stores as well as what the shadow AlarmManager holds. Pickers and confirm
 * boxes are found as the latest dialog. The editor is found by its label field, because pickers
 * open on top of it. Button effects are posted to the main looper, so idle() runs them before each
 * assertion. The ring tests go through ring(), which saves one alarm, schedules it, fires it and
 * builds the screen the receiver started.
 */
package com.fentaza.chiami.alarms

import alarm.Alarm
import alarm.AlarmKind
import alarm.AlarmScheduler
import android.app.Activity
import android.app.AlarmManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.Vibrator
import android.speech.RecognizerIntent
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.core.findAlarm
import app.core.loadAlarms
import app.core.saveAlarms
import com.fentaza.chiami.R
import com.fentaza.chiami.StartApp
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog

/** The alarm screens as the app opens them: from the home clock, and from AlarmManager's ring broadcast. */
@RunWith(RobolectricTestRunner::class)
class AlarmsActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the shadow of the real AlarmManager: scheduledAlarms and fireAlarm let the tests see
     * and trigger exactly what the app scheduled.
     */
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    /**
     * A getter, so the Vibrator service and its shadow are looked up again on each read.
     */
    private val vibrator get() = shadowOf(app.getSystemService(Vibrator::class.java))

    // The manifest asks for USE_EXACT_ALARM, which Android grants.
    @Before
    fun exactAlarmsAllowed() = ShadowAlarmManager.setCanScheduleExactAlarms(true)

    /**
     * Fails at once if the id is not in the activity's layout, rather than giving a null later.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!
    private fun dialog() = ShadowDialog.getLatestDialog()
    /**
     * Presses the positive button, then runs posted work so the stored alarms and the list are
     * current before any assertion.
     */
    private fun AlertDialog.ok() { getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle() }
    /**
     * Clicks the given positions of the latest list dialog in order; pick(0, 6) ticks two rows of
     * the same list.
     */
    private fun pick(vararg items: Int) = (dialog() as AlertDialog).listView.let { list -> items.forEach { list.performItemClick(null, it, it.toLong()) } }
    // The add and edit dialog, under the pickers it opens.
    private fun editor() = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.editLabel) != null } as AlertDialog
    /**
     * Looks the id up in the editor dialog even while a picker is open above it.
     */
    private fun <T : View> editorView(id: Int): T = editor().findViewById<T>(id)!!
    /**
     * Some time formats put a narrow no-break space before AM/PM; it becomes a plain space so that
     * '6:45 AM' compares equal.
     */
    private fun text(id: Int) = editorView<TextView>(id).text.toString().replace('\u202f', ' ')
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Opens a fresh list screen from an explicit intent, without going through the home screen.
     */
    private fun list(): AlarmsActivity =
        Robolectric.buildActivity(AlarmsActivity::class.java, Intent(app, AlarmsActivity::class.java)).setup().get()

    @Test
    fun homeClockOpensTheListWhereANewAlarmIsSetAndScheduled() {
        // A tap on the home clock only starts an intent; the test takes that intent and builds the
        // list screen from it.
        StartApp.launch().view<View>(R.id.clockView).performClick()
        val opened = shadowOf(app).nextStartedActivity
        val screen = Robolectric.buildActivity(AlarmsActivity::class.java, opened).setup().get()
        screen.view<View>(R.id.alarmsAdd).performClick()
        editorView<View>(R.id.editTime).performClick()
        (dialog() as TimePickerDialog).apply { updateTime(6, 45); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        // The time picker's OK is posted, so the looper must run before the editor shows 6:45.
        idle()
        editorView<View>(R.id.editRepeat).performClick()
        // Position 2 of the repeat list is the choice the next assertion reads as 'Weekdays'.
        pick(2)
        assertEquals("6:45 AM" to "Weekdays", text(R.id.editTime) to text(R.id.editRepeat))
        editorView<EditText>(R.id.editLabel).setText("Pills")
        editorView<CheckBox>(R.id.editFamily).isChecked = true
        editor().ok()
        // The first alarm gets id 1, and 31 is the day value this test pairs with 'Weekdays'. The
        // ticked family box is the last flag, true here.
        assertEquals(listOf(Alarm(1, 6, 45, 31, "Pills", AlarmKind.ALARM, true, true)), loadAlarms(app))
        assertEquals(1, screen.view<LinearLayout>(R.id.alarmList).childCount)
        // Scheduled as an alarm clock: it rings AlarmReceiver, and the system's next-alarm opens the list.
        val scheduled = alarms.scheduledAlarms.single()
        // The broadcast identifies the alarm only by its alarm_id extra.
        assertEquals(1, shadowOf(scheduled.operation).savedIntent.getIntExtra("alarm_id", 0))
        assertEquals(AlarmsActivity::class.java.name, shadowOf(scheduled.alarmClockInfo!!.showIntent).savedIntent.component!!.className)
        val at = Calendar.getInstance().apply { timeInMillis = scheduled.triggerAtTime }
        // With weekdays set, the next trigger is 6:45 local time on a day from Monday to Friday,
        // whatever day the test runs.
        assertEquals(listOf(6, 45, true), listOf(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), at.get(Calendar.DAY_OF_WEEK) in Calendar.MONDAY..Calendar.FRIDAY))
    }

    @Test
    fun spokenWordsFillANewAlarmAndBackCloses() {
        val screen = list()
        screen.view<View>(R.id.alarmsVoice).performClick()
        // The microphone button asks the speech recognizer for a result; the test then answers
        // that request with two guesses.
        val asked = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.action)
        val heard = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("Doctor at 7:30 pm", "doctor 7 30"))
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, heard)
        // Both fields come from the first guess: '7:30 pm' sets the time and the remaining words
        // become the label.
        assertEquals("7:30 PM" to "Doctor at", text(R.id.editTime) to text(R.id.editLabel))
        (dialog() as AlertDialog).ok()
        // The alarm is stored as hour 19, so 'pm' was applied to the 24-hour value.
        assertEquals(listOf(19 to 30), loadAlarms(app).map { it.hour to it.minute })
        screen.view<View>(R.id.alarmsBack).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun rowsSwitchOffEditAndDeleteAfterAConfirm() {
        // A days value of 0 shows as 'Once'. The alarm is scheduled before the list opens, so
        // switching it off has an entry to cancel.
        saveAlarms(app, listOf(Alarm(4, 7, 0, 0, "Walk", AlarmKind.ALARM, true, false)))
        AlarmScheduler.updateAlarm(app, loadAlarms(app).single())
        val screen = list()
        fun row() = screen.view<LinearLayout>(R.id.alarmList).getChildAt(0)
        assertEquals("Once", row().findViewById<TextView>(R.id.alarmDays)!!.text.toString())
        // Switching off does two things: it saves enabled as false and removes the scheduled
        // alarm.
        row().findViewById<CompoundButton>(R.id.alarmSwitch)!!.performClick()
        assertFalse(findAlarm(app, 4)!!.enabled)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        // Editing picks custom days (Monday and Sunday) and switches the alarm back on.
        row().performClick()
        editorView<View>(R.id.editRepeat).performClick()
        // Position 3 opens a second list of days; the next pick ticks two of its rows, and that
        // list's own OK confirms them.
        pick(3)
        pick(0, 6)
        (dialog() as AlertDialog).ok()
        assertEquals("Mon, Sun", text(R.id.editRepeat))
        editor().ok()
        // 65 is the day value this test pairs with 'Mon, Sun'.
        assertEquals(Alarm(4, 7, 0, 65, "Walk", AlarmKind.ALARM, true, false), findAlarm(app, 4))
        // Saving with new days schedules the alarm again.
        assertEquals(1, alarms.scheduledAlarms.size)
        // Delete only asks first: nothing is removed until the confirm dialog's OK is pressed.
        row().findViewById<View>(R.id.alarmDelete)!!.performClick()
        (dialog() as AlertDialog).ok()
        assertTrue(loadAlarms(app).isEmpty())
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertEquals(0, screen.view<LinearLayout>(R.id.alarmList).childCount)
    }

    /** AlarmManager fires the alarm's scheduled broadcast; the receiver shows the ring screen. */
    private fun ring(alarm: Alarm): AlarmRingActivity {
        // The alarm is both stored and scheduled, so it exists in storage when the fired broadcast
        // is handled.
        saveAlarms(app, listOf(alarm))
        AlarmScheduler.updateAlarm(app, alarm)
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        idle()
        // The receiver starts the ring screen by intent; that intent is taken and built into a
        // live activity.
        val shown = shadowOf(app).nextStartedActivity
        assertEquals(AlarmRingActivity::class.java.name, shown.component!!.className)
        return Robolectric.buildActivity(AlarmRingActivity::class.java, shown).setup().get()
    }

    @Test
    fun anAlarmBroadcastRingsTheRingScreenWhichTellsTheFamily() {
        // The second contact's phone is blank, and the smsto address below carries only the first
        // contact's number.
        app.getSharedPreferences("chiami_owner", Context.MODE_PRIVATE).edit()
            .putString("info_json", """{"contacts":[{"name":"Anna","phone":"333 111"},{"name":"Bo","phone":" "}]}""").commit()
        val screen = ring(Alarm(3, 8, 15, 127, "", AlarmKind.ALARM, true, true))
        // An empty label is shown as 'Alarm'.
        assertEquals("Alarm", screen.view<TextView>(R.id.ringLabel).text.toString())
        assertEquals("8:15 AM", screen.view<TextView>(R.id.ringTime).text.toString().replace('\u202f', ' '))
        assertTrue(vibrator.isVibrating)
        screen.view<View>(R.id.ringFamily).performClick()
        val sms = shadowOf(app).nextStartedActivity
        // The space inside the phone number is URI-encoded as %20 in the smsto address.
        assertEquals("smsto:333%20111" to "Alarm at 8:15 AM", sms.data.toString() to sms.getStringExtra("sms_body")!!.replace('\u202f', ' '))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun ringScreenDismissesAndSnoozesTenMinutes() {
        val stop = ring(Alarm(5, 6, 0, 0, "Bus", AlarmKind.ALARM, true, false))
        // With the family flag off, the ring screen hides its family button.
        assertEquals(View.GONE, stop.view<View>(R.id.ringFamily).visibility)
        stop.view<View>(R.id.ringStop).performClick()
        assertTrue(stop.isFinishing)
        assertFalse(vibrator.isVibrating)

        // This alarm repeats on several days, so a regular next ring stays scheduled next to the
        // snooze.
        val snooze = ring(Alarm(6, 6, 0, 31, "Bus", AlarmKind.ALARM, true, false))
        // Taken just before the click, so the snooze trigger minus 600000 ms (ten minutes) must
        // fall between this time and the time just after.
        val before = System.currentTimeMillis()
        snooze.view<View>(R.id.ringSnooze).performClick()
        assertTrue(snooze.isFinishing)
        assertFalse(vibrator.isVibrating)
        // The snooze rings ten minutes later under its own code, beside the next regular ring.
        val again = alarms.scheduledAlarms.single { shadowOf(it.operation).requestCode == 50006 }
        assertTrue(again.triggerAtTime - 600000 in before..System.currentTimeMillis())
        assertEquals(6, shadowOf(again.operation).savedIntent.getIntExtra("alarm_id", 0))
        // Two entries in all: the snooze and the next regular ring.
        assertEquals(2, alarms.scheduledAlarms.size)
    }
}
