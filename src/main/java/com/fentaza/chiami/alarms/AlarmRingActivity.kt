package com.fentaza.chiami.alarms

import alarm.Alarm
import alarm.AlarmRingAction
import android.media.AudioAttributes
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.format.DateFormat
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import app.core.findAlarm
import com.fentaza.chiami.R
import com.fentaza.chiami.ui.BaseActivity
import java.util.Calendar

/** The screen shown while an alarm rings: tell the family, stop, snooze. */
class AlarmRingActivity : BaseActivity() {
    private var ringtone: Ringtone? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val alarm = findAlarm(this, intent.getIntExtra("alarm_id", -1)) ?: return finish()
        @Suppress("DEPRECATION")
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        setContentView(R.layout.alarm_ring)
        findViewById<TextView>(R.id.ringLabel)!!.text = alarm.label.ifBlank { getString(R.string.label) }
        val time = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, alarm.hour); set(Calendar.MINUTE, alarm.minute) }
        findViewById<TextView>(R.id.ringTime)!!.text = DateFormat.getTimeFormat(this).format(time.time)
        // The AlarmRingAction kinds: 0 tell the family, 1 and 2 dismiss, 3 snooze.
        listOf(R.id.ringFamily, R.id.ringStop, R.id.ringClose, R.id.ringSnooze).forEachIndexed { kind, id ->
            findViewById<View>(id)!!.setOnClickListener { AlarmRingAction(this, alarm, kind).perform() }
        }
        findViewById<View>(R.id.ringFamily)!!.visibility = if (alarm.family) View.VISIBLE else View.GONE
        ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))?.apply {
            audioAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build()
            if (Build.VERSION.SDK_INT >= 28) isLooping = true
            play()
        }
        getSystemService(Vibrator::class.java)?.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 800, 800), 0))
    }

    /** Stops the ringing and closes the screen (the receiver has already switched a one-time alarm off). */
    fun dismiss(alarm: Alarm) {
        stopAlarmEffects()
        finish()
    }

    /** Stops the sound and vibration. */
    fun stopAlarmEffects() {
        ringtone?.stop()
        ringtone = null
        getSystemService(Vibrator::class.java)?.cancel()
    }

    // Telling the family only closes the screen, so the ringing stops here too.
    override fun onDestroy() {
        stopAlarmEffects()
        super.onDestroy()
    }
}
