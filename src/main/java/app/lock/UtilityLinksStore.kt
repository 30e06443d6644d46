/*
 * Keeps utility links as a JSON array string in private preferences; the first load also copies
 * any links from LinkStore into it under category OTHER before reading.
 */
package app.lock

import android.content.Context
import app.contacts.LinkCategory
import app.contacts.UtilityLink
import app.core.LinkStore
import com.fentaza.chiami.ui.UtilitiesActivity
import org.json.JSONArray
import org.json.JSONObject

/**
 * Store for utility links
 */
object UtilityLinksStore {
    fun loadLinks(activity: UtilitiesActivity): List<UtilityLink> {
        val prefs = activity.applicationContext.getSharedPreferences("chiami_utilities", Context.MODE_PRIVATE)
        val migrated = prefs.getBoolean("migrated_links", false)
        if (!migrated) {
            // The flag is set before copying, so a failed or empty copy is never attempted again.
            prefs.edit().putBoolean("migrated_links", true).apply()
            val fav = runCatching { LinkStore.loadLinks(activity) }.getOrDefault(emptyList())
            if (fav.isNotEmpty()) {
                val converted = fav.map { fl -> UtilityLink(LinkCategory.OTHER, fl.title, fl.url) }
                saveLinks(activity, ArrayList(converted))
            }
        }
        // apply() updates the in-memory preferences at once, so links just copied are read here.
        val arrStr = activity.applicationContext.getSharedPreferences("chiami_utilities", Context.MODE_PRIVATE)
            .getString("links", null) ?: return emptyList()
        return try {
            val arr = JSONArray(arrStr)
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // An unknown or empty name makes valueOf throw, so such entries fall back to
                // OTHER.
                val g = runCatching { LinkCategory.valueOf(o.optString("g")) }.getOrDefault(LinkCategory.OTHER)
                UtilityLink(g, o.optString("t"), o.optString("u"))
            }
        } catch (e: Throwable) {
            // Malformed JSON anywhere discards the whole list, not just the bad entry.
            emptyList()
        }
    }

    /**
     * Writes each link as {g: category name, t: title, u: url}, replacing the stored array whole.
     */
    fun saveLinks(activity: UtilitiesActivity, list: ArrayList<UtilityLink>) {
        val arr = JSONArray()
        list.forEach { l ->
            arr.put(JSONObject().put("g", l.group.name).put("t", l.title).put("u", l.url))
        }
        activity.applicationContext.getSharedPreferences("chiami_utilities", Context.MODE_PRIVATE)
            .edit().putString("links", arr.toString()).apply()
    }
}
