/*
 * Builds and manages the broadcast PendingIntents that make an alarm ring. updateAlarm cancels
 * both of an alarm's request slots and, when the alarm is enabled, finds the next matching day and
 * time and hands it to scheduleAlarm, which picks an exact alarm-clock entry or an inexact wakeup
 * that is allowed while idle. getContactPhones supplies the numbers for the ring SMS.
 */
package alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import app.core.OwnerInfoStore
import com.fentaza.chiami.alarms.AlarmReceiver
import com.fentaza.chiami.alarms.AlarmsActivity
import java.util.ArrayList
import java.util.Calendar

public object AlarmScheduler {
    public fun getContactPhones(context: Context): ArrayList<String> {
        val contacts = OwnerInfoStore.loadOwnerInfo(context).contacts
        val phones = ArrayList<String>(contacts.size)
        contacts.forEach { t -> phones += t.phone }
        // Contacts with a blank phone number are dropped.
        return phones.filterTo(ArrayList()) { !it.isBlank() }
    }
    
    public fun getAlarmManager(context: Context): AlarmManager {
        return context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    }

    public fun getAlarmIntent(
        context: Context,
        id: Int,
        isBackup: Boolean,
    ): PendingIntent {
        // The same request code and intent give back the same PendingIntent, which is what lets
        // cancel find it. The backup slot adds 50000 to the request code but still carries the
        // plain id as alarm_id.
        return PendingIntent.getBroadcast(
            context,
            id + if (isBackup) 50000 else 0,
            Intent(context, AlarmReceiver::class.java)
                .setAction("com.fentaza.chiami.alarms.RING")
                .putExtra("alarm_id", id),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    public fun scheduleAlarm(context: Context, time: Long, pendingIntent: PendingIntent) {
        val alarmManager = getAlarmManager(context)
        // Exact scheduling is used below API 31 or when exact alarms are allowed, and its show
        // intent opens AlarmsActivity. Otherwise the inexact fallback may fire later than asked.
        if (
            !(Build.VERSION.SDK_INT >= 31 && !getAlarmManager(context).canScheduleExactAlarms())
        ) {
            val activity = PendingIntent.getActivity(
                context,
                0,
                Intent(context, AlarmsActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(time, activity), pendingIntent)
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent)
        }
    }
    
    // Cancels any pending ring for the alarm and, if enabled, schedules its next occurrence
    public fun updateAlarm(context: Context, alarm: Alarm) {
        val alarmManager = getAlarmManager(context)
        val id = alarm.id
        alarmManager.cancel(getAlarmIntent(context, id, false))
        getAlarmManager(context).cancel(getAlarmIntent(context, id, true))
        if (alarm.enabled) {
            val currentTime = System.currentTimeMillis()
            val calendar = Calendar.getInstance().apply {
                timeInMillis = currentTime
                set(Calendar.HOUR_OF_DAY, alarm.hour)
                set(Calendar.MINUTE, alarm.minute)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
                // A time that is not after now moves to tomorrow: at 08:00 an alarm for 07:30 goes
                // to 07:30 the next day.
                if (timeInMillis <= currentTime) {
                    add(Calendar.DAY_OF_YEAR, 1)
                }
            }

            // days is a bit mask with Monday as bit 0
            val scheduledTime = if (alarm.days != 0) {
                var j = 0
                do {
                    // At most eight day advances are made, so a mask with no bit in 0 to 6 ends on
                    // the date reached after eight steps instead of looping forever.
                    if (j >= 8) {
                        break
                    }
                    // Maps Calendar's Sunday=1 to Saturday=7 onto Monday=0 to Sunday=6: Sunday
                    // gives (1 + 5) % 7 = 6 and Monday gives (2 + 5) % 7 = 0.
                    if (((1 shl ((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7)) and alarm.days) != 0) {
                        break
                    }
                    calendar.add(Calendar.DAY_OF_YEAR, 1)
                    j++
                } while (true)
                calendar.timeInMillis
            } else {
                calendar.timeInMillis
            }
            scheduleAlarm(
                context,
                scheduledTime,
                getAlarmIntent(context, id, false)
            )
        }
    }
}
