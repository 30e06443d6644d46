package app.contacts

import android.app.usage.UsageStatsManager
import android.content.Context
import android.util.Log
import java.util.Calendar

/** Minutes the kids apps have been in the foreground today, from UsageStats.
  *
  *  Null when usage access is missing or the stats can't be read. The counting of events
  *  itself is [KidsSafety.foregroundTime]. */
internal class UsageMinutesLoader(private val context: Context) {

  fun load(): Int? {
    if (!KidsSafety.hasUsageAccess(context)) return null
    val manager = context.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager ?: return null
    val packages = getFavourites(context, AppMode.KIDS).map { it.packageName }.toSet()
    // No kids apps means zero minutes, not null, and no stats query.
    if (packages.isEmpty()) return 0

    // Start of today in the device's default time zone.
    val midnight = Calendar.getInstance().apply {
      set(Calendar.HOUR_OF_DAY, 0)
      set(Calendar.MINUTE, 0)
      set(Calendar.SECOND, 0)
      set(Calendar.MILLISECOND, 0)
    }.timeInMillis
    val now = System.currentTimeMillis()

    return try {
      val millis = KidsSafety.foregroundTime(manager, packages, midnight, now)
      (millis / 60000L).toInt()
    } catch (error: Exception) {
      // Fall back to the daily totals when the events can't be read.
      Log.w("Acme/KidsSafety", "Usage events unreadable, using daily totals", error)
      // If the daily totals also fail, the result is null.
      try {
        val stats = manager.queryAndAggregateUsageStats(midnight, now)
        // Only foreground time of packages in the kids list is summed.
        val totalMillis = stats.filterKeys(packages::contains).values.sumOf { it.totalTimeInForeground }
        (totalMillis / 60_000L).toInt()
      } catch (error: Exception) {
        Log.w("Acme/KidsSafety", "Usage totals unreadable", error)
        null
      }
    }
  }
}
