package com.fentaza.chiami.alarms

import android.content.Intent
import android.text.format.DateFormat
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.core.describeDays
import com.fentaza.chiami.ui.BaseActivity
import java.util.Calendar
import kotlin.jvm.internal.Ref

/** The alarm list: add, edit, switch on and off, delete. */
class AlarmsActivity : BaseActivity() {

    /** Starts speech input for a new alarm. */
    val editLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { throw NotImplementedError("issue 7") }

    /** Reloads the stored alarms and rebuilds the rows. */
    fun refreshList(): Unit = throw NotImplementedError("issue 7")

    companion object {
        /** Shows the repeat days of [days] (a weekday mask) in [tv]. */
        fun setSnoozeText(tv: TextView, act: AlarmsActivity, days: Ref.IntRef) {
            tv.text = act.describeDays(days.element)
        }

        /** Shows [hour]:[minute] in [tv], in the device's 12 or 24 hour format. */
        fun setTimeText(tv: TextView, act: AlarmsActivity, hour: Ref.IntRef, minute: Ref.IntRef) {
            val time = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, hour.element)
                set(Calendar.MINUTE, minute.element)
            }
            tv.text = DateFormat.getTimeFormat(act).format(time.time)
        }
    }
}
