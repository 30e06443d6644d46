package alarm

import android.content.DialogInterface
import android.widget.TextView
import com.fentaza.chiami.alarms.AlarmsActivity
import kotlin.jvm.internal.Ref

internal class DaysSelectedListener(
    private val days: Ref.IntRef,
    private val booleanArray: BooleanArray,
    private val textView: TextView,
    private val activity: AlarmsActivity,
) : DialogInterface.OnClickListener {
    /**
     * Rebuilds the mask from the checked positions. For example, Monday and Wednesday checked give
     * bits 0 and 2, so 5. It then refreshes the repeat text.
     */
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        days.element = (0..6)
            .filter { booleanArray[it] }
            .fold(0) { sum, bit -> sum or (1 shl bit) }
        AlarmsActivity.setRepeatText(textView, activity, days)
    }
}
