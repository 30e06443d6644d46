/*
 * Deletes an alarm once the dialog is confirmed: cancels both its regular and backup rings, saves
 * the stored list without any alarm that shares its id, and redraws the list.
 */
package alarm

import android.content.DialogInterface
import app.core.loadAlarms
import app.core.saveAlarms
import com.fentaza.chiami.alarms.AlarmsActivity
import java.util.ArrayList

internal class DeleteAlarmListener(
    private val activity: AlarmsActivity,
    private val alarm: Alarm,
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        val alarmManager = AlarmScheduler.getAlarmManager(activity)
        val id = alarm.id
        alarmManager.cancel(AlarmScheduler.getAlarmIntent(activity, id, false))
        AlarmScheduler.getAlarmManager(activity)
            .cancel(AlarmScheduler.getAlarmIntent(activity, id, true))
        val alarms = loadAlarms(activity)
            .filterTo(ArrayList()) { it.id != id }
        saveAlarms(activity, alarms)
        this.activity.refreshList()
    }
}
