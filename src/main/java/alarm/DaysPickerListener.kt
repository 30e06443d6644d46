/*
 * Applies the repeat choice to the shared days mask and refreshes the repeat text. The choice
 * comes from the list opened by RepeatPickClickListener, whose items once, everyday, weekdays and
 * custom arrive as which 0 to 3. Custom opens a second dialog with one checkbox per weekday.
 */
package alarm

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import com.fentaza.chiami.alarms.AlarmsActivity
import java.text.DateFormatSymbols
import kotlin.jvm.internal.Ref

internal class DaysPickerListener(
    private val textView: TextView,
    private val activity: AlarmsActivity,
    private val days: Ref.IntRef,
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) {
        when (which) {
            0 -> {
                days.element = 0
                AlarmsActivity.setRepeatText(textView, activity, days)
            }
            1 -> {
                days.element = 127
                AlarmsActivity.setRepeatText(textView, activity, days)
            }
            2 -> {
                // Bits 0 to 4, Monday to Friday with Monday as bit 0.
                days.element = 31
                AlarmsActivity.setRepeatText(textView, activity, days)
            }
            else -> {
                val shortWeekdays = DateFormatSymbols.getInstance().shortWeekdays
                // shortWeekdays is indexed by Calendar constants, 1 for Sunday to 7 for Saturday,
                // so this reorders it Monday first and list position equals bit index.
                val weekdays = arrayOf(
                    shortWeekdays[2], shortWeekdays[3], shortWeekdays[4],
                    shortWeekdays[5], shortWeekdays[6], shortWeekdays[7],
                    shortWeekdays[1]
                ).let { it.asList() }.toTypedArray<CharSequence>()
                val booleanArray = BooleanArray(7) { (days.element and (1 shl it)) != 0 }
                val builder = AlertDialogBuilder(activity)
                builder.setMultiChoiceItems(weekdays, booleanArray, DaysMultiChoiceListener(booleanArray))
                // The mask changes only on OK; dismissing the dialog leaves days as it was.
                builder.setPositiveButton(
                    android.R.string.ok,
                    DaysSelectedListener(days, booleanArray, textView, activity),
                )
                builder.show()
            }
        }
    }
}
