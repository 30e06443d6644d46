/*
 * Opens the repeat picker on click. The dialog's listener gets the same days IntRef, so the choice
 * lands where the caller reads it.
 */
package alarm

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import com.fentaza.chiami.R
import com.fentaza.chiami.alarms.AlarmsActivity
import kotlin.jvm.internal.Ref

internal class RepeatPickClickListener(
    private val textView: TextView,
    private val activity: AlarmsActivity,
    private val days: Ref.IntRef,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The order must stay once, everyday, weekdays, custom, because DaysPickerListener maps
        // positions 0 to 3 onto masks by index.
        val items = arrayOf<CharSequence>(
            activity.getString(R.string.once),
            activity.getString(R.string.everyday),
            activity.getString(R.string.weekdays),
            activity.getString(R.string.custom)
        )
        val builder = AlertDialogBuilder(activity)
        builder.setItems(items, DaysPickerListener(textView, activity, days))
        builder.show()
    }
}
