/*
 * Runs one of three responses from the ringing screen, chosen by kind: text the owner's contacts
 * and close, dismiss the alarm, or snooze it for ten minutes and close.
 */
package alarm

import android.text.format.DateFormat
import app.callback.ClickAction
import app.core.sendSms
import com.fentaza.chiami.R
import com.fentaza.chiami.alarms.AlarmRingActivity
import java.util.Calendar

internal class AlarmRingAction(
    private val activity: AlarmRingActivity,
    private val alarm: Alarm,
    private val kind: Int,
) : ClickAction {
    override fun perform() {
        when (kind) {
            // Send the alarm notice by SMS to the owner's contacts
            0 -> {
                // A blank label falls back to the generic label string.
                val alarmName = if (alarm.label.isBlank())
                    activity.getString(R.string.label)
                else alarm.label
                // Only hour and minute are replaced; the date and seconds stay current, which the
                // time-only format below ignores.
                val calendar = Calendar.getInstance().apply { 
                    set(Calendar.HOUR_OF_DAY, alarm.hour)
                    set(Calendar.MINUTE, alarm.minute)
                }
                val timeString = DateFormat.getTimeFormat(activity).format(calendar.time)
                val formatted = activity.getString(R.string.alarm_ring_notification, alarmName, timeString)
                val contacts = AlarmScheduler.getContactPhones(activity)
                activity.sendSms(contacts, formatted)
                activity.finish()
            }
            1, 2 -> activity.dismiss(alarm)
            // Snooze: ring again later
            else -> {
                // The snooze uses the backup request code, so it does not replace the alarm's
                // regular schedule, and updateAlarm cancels both.
                AlarmScheduler.scheduleAlarm(
                    activity,
                    System.currentTimeMillis() + 10 * 60 * 1000L, // 10 mins
                    AlarmScheduler.getAlarmIntent(activity, alarm.id, true)
                )
                activity.stopAlarmEffects()
                activity.finish()
            }
        }
    }
}
