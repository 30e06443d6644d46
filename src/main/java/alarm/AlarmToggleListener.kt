/*
 * Saves the switched alarm with its new enabled flag, then reschedules or cancels its rings
 * through updateAlarm and redraws the list.
 */
package alarm

import android.widget.CompoundButton
import app.core.saveAlarm
import com.fentaza.chiami.alarms.AlarmsActivity

internal class AlarmToggleListener(
    private val activity: AlarmsActivity,
    private val alarm: Alarm,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        val updatedAlarm = alarm.copy(enabled = isChecked)
        saveAlarm(activity, updatedAlarm)
        AlarmScheduler.updateAlarm(this.activity, updatedAlarm)
        this.activity.refreshList()
    }
}
