/*
 * Lists the stored alarms and lets the user add, edit, switch and delete them. The add button and
 * speech results both open editAlarm for a new alarm, and tapping a row opens it for that alarm.
 * refreshList rebuilds every row from loadAlarms on each resume and after each save. editAlarm
 * keeps hour, minute and days in Ref.IntRef boxes that the picker listeners and the companion's
 * text setters share, and its save button reads them back to store the alarm and arm it through
 * AlarmScheduler.
 */
package com.fentaza.chiami.alarms

import alarm.Alarm
import alarm.AlarmKind
import alarm.AlarmScheduler
import alarm.AlarmTime
import alarm.AlarmToggleListener
import alarm.AlarmsButtonListener
import alarm.DeleteAlarmListener
import alarm.RepeatPickClickListener
import alarm.TimePickClickListener
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.format.DateFormat
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import app.core.describeDays
import app.core.loadAlarms
import app.core.saveAlarm
import com.fentaza.chiami.R
import com.fentaza.chiami.ui.BaseActivity
import java.util.Calendar
import kotlin.jvm.internal.Ref

/** The alarm list: add, edit, switch on and off, delete. */
class AlarmsActivity : BaseActivity() {

    /** Starts speech input for a new alarm; the first words heard fill a new alarm's dialog. */
    val editLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val heard = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
            // A cancelled recognizer or an empty result list does nothing; only an OK result with
            // at least one phrase opens the dialog, always as a new alarm.
            if (result.resultCode == RESULT_OK && heard != null) editAlarm(null, AlarmTime.parse(heard))
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alarms)
        findViewById<View>(R.id.alarmsBack)!!.setOnClickListener(AlarmsButtonListener(this, 0))
        findViewById<View>(R.id.alarmsVoice)!!.setOnClickListener(AlarmsButtonListener(this, 1))
        findViewById<View>(R.id.alarmsAdd)!!.setOnClickListener { editAlarm(null, null) }
    }

    // A ring may have switched a one-time alarm off meanwhile.
    override fun onResume() {
        super.onResume()
        refreshList()
    }

    /** Reloads the stored alarms and rebuilds the rows. */
    fun refreshList() {
        val list = findViewById<LinearLayout>(R.id.alarmList)!!
        // Old rows are removed first; without this each resume would add the whole list again.
        list.removeAllViews()
        loadAlarms(this).forEach { alarm ->
            val row = layoutInflater.inflate(R.layout.alarm_row, list, false)
            // The boxes here are throwaway copies, made only because setTimeText takes the same
            // boxes the dialog shares with its pickers.
            setTimeText(row.findViewById<TextView>(R.id.alarmTime)!!, this, Ref.IntRef().apply { element = alarm.hour }, Ref.IntRef().apply { element = alarm.minute })
            row.findViewById<TextView>(R.id.alarmDays)!!.text = describeDays(alarm.days)
            row.findViewById<TextView>(R.id.alarmLabel)!!.text = alarm.label
            row.findViewById<CompoundButton>(R.id.alarmSwitch)!!.apply {
                isChecked = alarm.enabled
                // The listener is set after isChecked, so showing the stored state does not fire a
                // toggle.
                setOnCheckedChangeListener(AlarmToggleListener(this@AlarmsActivity, alarm))
            }
            row.findViewById<View>(R.id.alarmDelete)!!.setOnClickListener {
                // Only the dialog's delete button removes the alarm, through DeleteAlarmListener;
                // cancel just closes the dialog.
                AlertDialog.Builder(this).setMessage(R.string.alarm_delete_confirm)
                    .setPositiveButton(R.string.delete, DeleteAlarmListener(this, alarm))
                    .setNegativeButton(R.string.cancel, null).show()
            }
            row.setOnClickListener { editAlarm(alarm, null) }
            list.addView(row)
        }
    }

    /** The add (no [alarm]) and edit dialog; [heard] fills it from speech. Saving switches the alarm on. */
    private fun editAlarm(alarm: Alarm?, heard: AlarmTime?) {
        val now = Calendar.getInstance()
        // Speech wins, then the edited alarm, then the current hour; a new alarm made by hand at
        // 14:05 starts at 14.
        val hour = Ref.IntRef().apply { element = heard?.hour ?: alarm?.hour ?: now.get(Calendar.HOUR_OF_DAY) }
        // The minute comes from speech only when speech gave an hour, so a phrase with no hour
        // leaves both hour and minute to the alarm or the clock.
        val minute = Ref.IntRef().apply { element = if (heard?.hour != null) heard.minute else alarm?.minute ?: now.get(Calendar.MINUTE) }
        // A new alarm starts with no repeat days, which AlarmReceiver treats as one-time.
        val days = Ref.IntRef().apply { element = alarm?.days ?: 0 }
        val view = layoutInflater.inflate(R.layout.alarm_edit, null)
        val time = view.findViewById<TextView>(R.id.editTime)!!
        val repeat = view.findViewById<TextView>(R.id.editRepeat)!!
        val label = view.findViewById<EditText>(R.id.editLabel)!!
        val family = view.findViewById<CheckBox>(R.id.editFamily)!!
        setTimeText(time, this, hour, minute)
        setRepeatText(repeat, this, days)
        // Both picker listeners get the same boxes that the save button reads, together with the
        // text view they belong to.
        time.setOnClickListener(TimePickClickListener(time, this, hour, minute))
        repeat.setOnClickListener(RepeatPickClickListener(repeat, this, days))
        // A label heard in speech wins over the stored one; with neither, the field is left empty.
        label.setText(heard?.label ?: alarm?.label)
        family.isChecked = alarm?.family == true
        AlertDialog.Builder(this).setView(view)
            .setPositiveButton(R.string.save) { _, _ ->
                // A new alarm takes the next free id; ids stay far below the 50000 of the snooze codes.
                val id = alarm?.id ?: ((loadAlarms(this).maxOfOrNull { it.id } ?: 0) + 1)
                // With stored ids 1 and 3 a new alarm gets 4, and with none it gets 1. An edited
                // alarm keeps its kind; a new one is an ALARM.
                val saved = Alarm(id, hour.element, minute.element, days.element, label.text.toString().trim(),
                    alarm?.kind ?: AlarmKind.ALARM, true, family.isChecked)
                // It is stored before being armed and before the list is rebuilt, so the rebuilt
                // rows include it.
                saveAlarm(this, saved)
                AlarmScheduler.updateAlarm(this, saved)
                refreshList()
            }
            .setNegativeButton(R.string.cancel, null).show()
    }

    companion object {
        /** Shows the repeat days of [days] (a weekday mask) in [tv]. */
        fun setRepeatText(tv: TextView, act: AlarmsActivity, days: Ref.IntRef) {
            tv.text = act.describeDays(days.element)
        }

        /** Shows [hour]:[minute] in [tv], in the device's 12 or 24 hour format. */
        fun setTimeText(tv: TextView, act: AlarmsActivity, hour: Ref.IntRef, minute: Ref.IntRef) {
            // Only hour and minute are set on today's date; the short time format shows nothing
            // else.
            val time = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, hour.element)
                set(Calendar.MINUTE, minute.element)
            }
            tv.text = DateFormat.getTimeFormat(act).format(time.time)
        }
    }
}
