package alarm

import android.app.TimePickerDialog
import android.widget.TextView
import android.widget.TimePicker
import com.fentaza.chiami.alarms.AlarmsActivity
import kotlin.jvm.internal.Ref

internal class TimeSetListener(
    private val textView: TextView,
    private val activity: AlarmsActivity,
    private val ref: Ref.IntRef,
    private val intRef: Ref.IntRef,
) : TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(view: TimePicker?, hour: Int, minute: Int) {
        // ref receives the hour (0 to 23) and intRef the minute. Both are shared with the caller
        // before the text is refreshed.
        ref.element = hour
        intRef.element = minute
        AlarmsActivity.setTimeText(textView, activity, ref, intRef)
    }
}
