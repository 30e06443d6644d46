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
    private val ref: Ref.IntRef,
    private val intRef: Ref.IntRef,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Opens at the current ref values, uses the system 24-hour setting, and writes the choice
        // back through TimeSetListener.
        TimePickerDialog(
            this.activity,
            TimeSetListener(textView, this.activity, ref, intRef),
            ref.element,
            intRef.element,
            DateFormat.is24HourFormat(this.activity)
        )
            .show()
    }
}
