package alarm

import android.app.TimePickerDialog
import android.widget.TextView
import android.widget.TimePicker
import com.fentaza.chiami.alarms.AlarmsActivity
import kotlin.jvm.internal.Ref

internal class TimeSetListener(
    private val textView: TextView,
    private val activity: AlarmsActivity,
    private val hourRef: Ref.IntRef,
    private val minuteRef: Ref.IntRef,
) : TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(view: TimePicker?, hour: Int, minute: Int) {
        // hourRef gets the hour (0 to 23) and minuteRef the minute. Both are shared with the caller
        // before the text is refreshed.
        hourRef.element = hour
        minuteRef.element = minute
        AlarmsActivity.setTimeText(textView, activity, hourRef, minuteRef)
    }
}
