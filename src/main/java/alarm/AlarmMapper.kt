/*
 * Serves as one function object whose kind picks the mapping. Each branch casts arg and the token
 * to the types it needs, so a mismatched pair throws ClassCastException. Kind 0 indexes a label
 * list, kind 1 builds a LaunchableApp from a resolved activity, kind 2 is a filter predicate, and
 * any other kind turns a JSON key into a key and entry pair.
 */
package alarm

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import app.contacts.AppHelpers
import app.contacts.LaunchableApp
import org.json.JSONObject

internal class AlarmMapper(
    private val kind: Int,
    private val arg: Any,
) : (Any?) -> Any? {
    override fun invoke(token: Any?): Any? {
        return when (kind) {
            0 -> {
                arg as List<CharSequence>
                token as Int
                arg[token]
            }
            1 -> {
                arg as PackageManager
                token as ResolveInfo

                val activityInfo = token.activityInfo
                if (activityInfo == null) {
                    null
                } else {
                    // A label that fails to load, or is empty after trimming, maps the entry to
                    // null rather than throwing.
                    val label = try {
                        token.loadLabel(arg)?.toString()?.let { it.trim() }
                    } catch (_: Exception) {
                        null
                    }
                    if (label == null || label.length == 0) {
                        null
                    } else {
                        LaunchableApp(
                            packageName = activityInfo.packageName,
                            activityName = activityInfo.name,
                            label = label,
                        )
                    }
                }
            }
            2 -> {
                token as LaunchableApp
                arg as Context
                // True for every app except the one running this code.
                token.packageName != arg.packageName
            }
            else -> {
                token as String
                arg as JSONObject
                val app = AppHelpers.parseAppEntry(arg.optJSONObject(token))
                app?.let { Pair(token, it) }
            }
        }
    }
}
