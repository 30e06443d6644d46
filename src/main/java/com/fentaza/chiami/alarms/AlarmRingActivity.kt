package com.fentaza.chiami.alarms

import alarm.Alarm
import com.fentaza.chiami.ui.BaseActivity

/** The screen shown while an alarm rings: tell the family, stop, snooze. */
class AlarmRingActivity : BaseActivity() {

    /** Stops the ringing and closes the screen; a one-time alarm is switched off. */
    fun dismiss(alarm: Alarm): Unit = throw NotImplementedError("issue 7")

    /** Stops the sound and vibration. */
    fun stopAlarmEffects(): Unit = throw NotImplementedError("issue 7")
}
