package app.schedule

import app.core.DateRange
import java.util.Calendar

/** Date windows of config entries ([DateRange], read by app.core.DateParser). */
object DateRanges {
    /**
     * Whether today falls in the range. Both bounds are whole days and count as inside; a null
     * bound leaves that side open.
     */
    @JvmStatic
    fun isCurrent(range: DateRange): Boolean {
        val now = System.currentTimeMillis()
        val start = range.start
        val end = range.end
        if (start != null && now < start.time) return false
        if (end != null) {
            val dayAfterEnd = Calendar.getInstance().apply {
                time = end
                add(Calendar.DAY_OF_MONTH, 1)
            }
            if (now >= dayAfterEnd.timeInMillis) return false
        }
        return true
    }
}
