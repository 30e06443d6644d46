/*
 * Stores favourite links as a JSON array of title and url objects in shared preferences, and
 * checks typed URLs before they are kept. Reading skips entries that are not objects or have no
 * url, and uses the url as the title when the title is blank. Any parse error yields an empty
 * list.
 */
package app.core

import android.content.Context
import android.net.Uri
import android.util.Patterns
import app.contacts.FavouriteLink
import com.fentaza.chiami.ui.LinksActivity
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

object LinkStore {
    fun loadLinks(context: AppCompatActivity): List<FavouriteLink> {
        val raw = context.applicationContext.getSharedPreferences("chiami_links", Context.MODE_PRIVATE)
            .getString("links", null) ?: return emptyList()
        return try {
            val arr = JSONArray(raw)
            buildList {
                for (i in 0 until arr.length()) {
                    val o = arr.optJSONObject(i) ?: continue
                    val url = o.optString("url").trim()
                    val title = o.optString("title").trim()
                    if (url.isNotEmpty()) add(FavouriteLink(title.ifEmpty { url }, url))
                }
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun saveLinks(activity: LinksActivity, links: ArrayList<FavouriteLink>) {
        val arr = JSONArray()
        links.forEach { arr.put(JSONObject().put("title", it.title).put("url", it.url)) }
        activity.applicationContext.getSharedPreferences("chiami_links", Context.MODE_PRIVATE).edit()
            .putString("links", arr.toString()).apply()
    }

    /**
     * Accept only plain http(s) URLs. Input without a scheme gets "https://";
     * returns null for anything else.
     */
    fun normalizeUrl(input: String): String? {
        val t = input.trim()
        // A control character anywhere, such as a tab or a newline, rejects the input.
        if (t.isEmpty() || t.any { it.isISOControl() }) return null
        // Any scheme other than http(s) is rejected.
        if (!t.lowercase(Locale.ROOT).let { it.startsWith("https://") || it.startsWith("http://") } && "://" in t) return null
        val withScheme = if (t.lowercase(Locale.ROOT).startsWith("https://") ||
            t.lowercase(Locale.ROOT).startsWith("http://")
        ) {
            t
        } else {
            "https://$t"
        }
        val uri = try {
            Uri.parse(withScheme)
        } catch (e: Exception) {
            null
        } ?: return null
        // The scheme is checked again on the parsed Uri, not just on the text prefix.
        if (uri.scheme?.lowercase(Locale.ROOT) !in setOf("http", "https")) return null
        val host = uri.host
        // Reject hosts with a leading or trailing dot, and hosts that are neither valid nor localhost.
        if (host.isNullOrEmpty() || host.startsWith(".") || host.endsWith(".") ||
            (!isValidHost(host) && host != "localhost")
        ) {
            return null
        }
        // The text as typed, plus any added scheme, is returned, not the parsed Uri's string form.
        return withScheme
    }

    /** A domain name or an IP address. */
    private fun isValidHost(host: String): Boolean = Patterns.DOMAIN_NAME.matcher(host).matches()

}
