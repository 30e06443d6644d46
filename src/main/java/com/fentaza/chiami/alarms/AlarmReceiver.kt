package com.fentaza.chiami.alarms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Receives the alarm's ring broadcast (see alarm.AlarmScheduler.getAlarmIntent). */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent): Unit = throw NotImplementedError("issue 7")
}
