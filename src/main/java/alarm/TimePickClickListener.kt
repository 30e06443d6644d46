/*
 * Opens a time picker that starts at the values in the shared refs and follows the device's 12 or
 * 24 hour setting. TimeSetListener writes the chosen time back into the same refs.
 */
package alarm

import android.app.TimePickerDialog
import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import com.fentaza.chiami.alarms.AlarmsActivity
import kotlin.jvm.internal.Ref

internal class TimePickClickListener(
    private val textView: TextView,
    private val activity: AlarmsActivity,
    private val hourRef: Ref.IntRef,
    private val minuteRef: Ref.IntRef,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        TimePickerDialog(
            this.activity,
            TimeSetListener(textView, this.activity, hourRef, minuteRef),
            hourRef.element,
            minuteRef.element,
            DateFormat.is24HourFormat(this.activity)
        )
            .show()
    }
}
