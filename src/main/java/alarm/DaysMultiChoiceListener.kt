package alarm

import android.content.DialogInterface

/** Keeps the custom-days checkboxes in [booleanArray], which the OK handler reads. */
internal class DaysMultiChoiceListener(
    private val booleanArray: BooleanArray,
) : DialogInterface.OnMultiChoiceClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int, isChecked: Boolean) {
        booleanArray[which] = isChecked
    }
}
