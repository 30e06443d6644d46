/*
 * Fetches the latest version answer at most once per day. It stores the version code, an
 * HTTPS-only download address and the hash in the shared update preferences that UpdateManager
 * reads.
 */
package app.contacts

import android.content.Context
import android.util.Log
import org.json.JSONObject

fun updateCheck(context: Context) {
    val prefs = context.applicationContext
        .getSharedPreferences(UpdateManager.PREFS, Context.MODE_PRIVATE)
    if (System.currentTimeMillis() - prefs.getLong("checked_at", 0L) < 24 * 60 * 60 * 1000L) return
    // A failed fetch leaves checked_at unchanged, so the next call tries again.
    val body = ApiClient.fetchFromAnyHost("/direct/latest.json") ?: return
    try {
        val json = JSONObject(body)
        // An answer without available set to true stores code 0.
        val code = if (json.optBoolean("available", false)) json.optInt("versionCode", 0) else 0
        val url = json.optString("apkUrl", "").let { if (it.startsWith("https://")) it else null }
        prefs.edit()
            .putInt("latest_code", code)
            .putString("apk_url", url)
            .putString("apk_sha256", json.optString("sha256", ""))
            .putLong("checked_at", System.currentTimeMillis())
            .apply()
    } catch (e: Exception) {
        Log.w("Chiami/Updates", "Version answer not understood", e)
    }
}
