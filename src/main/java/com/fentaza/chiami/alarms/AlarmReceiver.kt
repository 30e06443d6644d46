package com.fentaza.chiami.alarms

import alarm.AlarmScheduler
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.core.findAlarm
import app.core.saveAlarm

/** Receives the alarm's ring broadcast (see alarm.AlarmScheduler.getAlarmIntent). */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A deleted alarm no longer rings; a snooze rings even when the alarm is switched off by now.
        val alarm = findAlarm(context, intent.getIntExtra("alarm_id", -1)) ?: return
        // A one-time alarm is switched off once it rings; a repeating one is armed for its next day.
        if (alarm.days == 0) saveAlarm(context, alarm.copy(enabled = false)) else AlarmScheduler.updateAlarm(context, alarm)
        context.startActivity(Intent(context, AlarmRingActivity::class.java)
            .putExtra("alarm_id", alarm.id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
