/*
 * Downloads the update APK and posts an update notification once for each newer version. Both
 * methods read the preferences that updateCheck fills: downloadApk uses apk_url and apk_sha256,
 * and notifyUpdate uses latest_code and records notified_code. The download does blocking network
 * I/O on the caller's thread and reports every failure as a null result.
 */
package app.contacts

import android.content.Context
import com.fentaza.chiami.R
import com.fentaza.chiami.ui.UpdateActivity
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

object UpdateManager {
    /**
     * Name of the preferences file shared with updateCheck.
     */
    const val PREFS = "chiami_updates"

    /**
     * Downloads the APK over HTTPS, follows redirects (https only), reports progress in
     * percent and verifies the SHA-256 hash from /direct/latest.json. On a hash mismatch
     * the file is discarded. With [requireHash], nothing is downloaded while no hash is known.
     */
    fun downloadApk(
        context: Context,
        targetName: String,
        requireHash: Boolean = false,
        onProgress: (percent: Int) -> Unit = {}
    ): File? {
        try {
            val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            // With no stored hash, the digest comparison after the download is skipped, unless
            // requireHash returns here first.
            val expectedHash = prefs.getString("apk_sha256", "").orEmpty()
            if (requireHash && expectedHash.isEmpty()) return null

            val dir = File(context.cacheDir, "updates").apply { mkdirs() }
            val target = File(dir, targetName)
            val startUrl = context.applicationContext
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString("apk_url", null)
                ?.takeIf { it.startsWith("https://") }
                ?: "https://updates.example/download/app.apk"

            var url = URL(startUrl)
            var connection = url.openConnection() as HttpURLConnection
            var redirects = 0
            while (true) {
                connection.instanceFollowRedirects = false
                connection.connectTimeout = 15000
                connection.readTimeout = 30000
                val status = connection.responseCode
                // The post-increment compares the old count, so at most five redirects are
                // followed. A sixth 3xx response ends the loop and then fails the 200 check.
                if (status !in 300..399 || redirects++ >= 5) break
                val next = connection.getHeaderField("Location") ?: return null.also { connection.disconnect() }
                // Resolves a relative Location against the current URL, then rejects any hop that
                // leaves HTTPS.
                url = URL(url, next)
                connection.disconnect()
                if (url.protocol != "https") return null
                connection = url.openConnection() as HttpURLConnection
            }
            if (connection.responseCode != 200) return null.also { connection.disconnect() }

            // contentLengthLong is -1 when the size is unknown, which suppresses progress reports.
            val total = connection.contentLengthLong
            val digest = MessageDigest.getInstance("SHA-256")
            connection.inputStream.use { input ->
                target.outputStream().use { out ->
                    val buffer = ByteArray(64 * 1024)
                    var done = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        out.write(buffer, 0, read)
                        digest.update(buffer, 0, read)
                        done += read
                        // Example: 32768 of 65536 bytes read gives 50 percent.
                        if (total > 0) onProgress((done * 100 / total).toInt())
                    }
                }
            }
            connection.disconnect()

            // Builds a lowercase hex digest, which is compared case-insensitively with the stored
            // hash.
            val actual = digest.digest().joinToString("") { "%02x".format(it) }
            if (expectedHash.isNotEmpty() && !actual.equals(expectedHash, ignoreCase = true)) {
                target.delete()
                return null
            }
            return target
        } catch (t: Throwable) {
            // Any failure, including I/O errors and malformed URLs, returns null.
            return null
        }
    }

    /** Notifies once for each version code newer than 18 found by the update check. */
    fun notifyUpdate(context: Context, title: String?, body: String?) {
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val latest = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getInt("latest_code", 0)
        // A latest code of 18 or lower produces no notification.
        if (latest <= 18) return
        if (prefs.getInt("notified_code", 0) >= latest) return
        // The code is recorded before notifying, so later calls for the same code do nothing.
        prefs.edit().putInt("notified_code", latest).apply()
        UpdateActivity.notify(
            context,
            title ?: context.getString(R.string.notif_update_title),
            body ?: context.getString(R.string.notif_update_body)
        )
    }
}
