package app.core

import android.content.ComponentName
import android.content.Intent
import android.util.Log
import app.contacts.LaunchableApp
import com.fentaza.chiami.ui.BaseActivity

// Open a specific app directly. Targets the exact launcher activity; falls back
// to the package's default launch intent.
internal fun BaseActivity.launchApp(app: LaunchableApp): Boolean {
    // The explicit component skips the chooser. NEW_TASK is needed when the caller is not in an
    // activity task.
    val component = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setComponent(ComponentName(app.packageName, app.activityName))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
    // Any failure, such as a missing or renamed activity, falls through to the package's default
    // launch intent.
    try { startActivity(component); return true } catch (e: Exception) { Log.w("Chiami/Apps", "Could not launch ${app.packageName}", e) }
    return try {
        // A package with no launch intent returns false.
        val fallback = packageManager.getLaunchIntentForPackage(app.packageName) ?: return false
        startActivity(fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); true
    } catch (_: Exception) { false }
}
