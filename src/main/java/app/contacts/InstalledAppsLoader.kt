/*
 * Queries launcher activities, converts each through AlarmMapper, keeps those the second
 * AlarmMapper accepts, drops later duplicates of a package and sorts by label with the default
 * locale's Collator.
 */
package app.contacts

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.util.Log
import alarm.AlarmMapper
import java.text.Collator

/** Loads the launchable apps installed on the device, sorted by name. */
internal class InstalledAppsLoader(private val context: Context) {
  fun load(): List<LaunchableApp> {
    val packageManager = context.packageManager
    val collator = Collator.getInstance()
    val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

    val apps: List<ResolveInfo> =
      try {
        // A failing query yields an empty list instead of an exception.
        packageManager.queryIntentActivities(intent, 0)
      } catch (e: Exception) {
        Log.w("Acme/Apps", "Could not list apps", e)
        emptyList()
      }

    return apps
      .asSequence()
      .mapNotNull { AlarmMapper(1, packageManager).invoke(it) as LaunchableApp? }
      .filter { AlarmMapper(2, context).invoke(it) as Boolean }
      .distinctBy { it.packageName }
      .sortedBy { collator.getCollationKey(it.label) }
      .toList()
  }
}
