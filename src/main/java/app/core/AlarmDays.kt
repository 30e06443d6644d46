package app.core

import com.fentaza.chiami.R
import com.fentaza.chiami.alarms.AlarmsActivity

// ── WEEKLY SCHEDULE ──────────────────────────────────────────────────────────
// Bit i = weekday, from Monday (bit 0) to Sunday (bit 6).

internal fun AlarmsActivity.describeDays(days: Int): String {
    // 0 means no weekday bit is set.
    if (days == 0) return getString(R.string.alarm_once)
    // 31 = bits 0–4 = Monday to Friday.
    if (days == 31) return getString(R.string.alarm_weekdays)
    // 127 = all seven bits.
    if (days == 127) return getString(R.string.alarm_everyday)
    val symbols = java.text.DateFormatSymbols.getInstance()
    val names = symbols.shortWeekdays
    // shortWeekdays is indexed by calendar day with Sunday = 1; reorder so Monday comes first.
    val order = listOf(names[2], names[3], names[4], names[5], names[6], names[7], names[1])
    // For example, days = 5 sets bits 0 and 2, giving Monday and Wednesday.
    return (0..6).filter { (1 shl it) and days != 0 }
        .joinToString(", ") { order[it] }
}
