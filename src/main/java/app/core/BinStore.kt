/*
 * Stores app bins in the private "chiami_bins" preferences. Each bin's apps are a JSON string
 * array under "apps_" plus the bin id. Custom bins are an array of id and name objects under
 * "custom". BinStore calls the same extension functions but takes the activity as an argument.
 */
package app.core

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.contacts.CustomItem
import com.fentaza.chiami.ui.AppBinActivity
import org.json.JSONArray
import org.json.JSONObject

/**
 * A missing key returns empty from the function itself, and unparsable JSON is caught and also
 * gives empty.
 */
internal fun AppBinActivity.loadBinApps(binId: String): List<String> = runCatching { JSONArray(getSharedPreferences("chiami_bins", Context.MODE_PRIVATE).getString("apps_$binId", null) ?: return emptyList()).let { array -> List(array.length()) { index -> array.getString(index) } } }.getOrDefault(emptyList())

internal fun AppBinActivity.saveBinApps(binId: String, apps: List<String>) {
    // apply() writes to disk later, but loadBinApps sees the new list at once.
    getSharedPreferences("chiami_bins", Context.MODE_PRIVATE).edit().putString("apps_$binId", JSONArray(apps).toString()).apply()
}

// PERSISTENCE (custom bins):
internal fun AppCompatActivity.loadCustomBins(): List<CustomItem> = runCatching { JSONArray(getSharedPreferences("chiami_bins", Context.MODE_PRIVATE).getString("custom", null) ?: return emptyList()).let { array -> List(array.length()) { index -> array.optJSONObject(index)?.let { item -> val id = item.optString("id"); val label = item.optString("name"); if (id.isBlank() || label.isBlank()) null else CustomItem(id, label) } }.filterNotNull() } }.getOrDefault(emptyList())

internal fun AppCompatActivity.saveCustomBins(customBins: List<CustomItem>) {
    // The label is written as "name", the key loadCustomBins reads back. Entries with a blank id
    // or name are dropped when loaded.
    val array = JSONArray(); customBins.forEach { bin -> array.put(JSONObject().put("id", bin.itemId).put("name", bin.itemName)) }
    getSharedPreferences("chiami_bins", Context.MODE_PRIVATE).edit().putString("custom", array.toString()).apply()
}

/** The bin store above, called with the screen as an argument. */
object BinStore {
    fun loadBinApps(activity: AppBinActivity, binId: String): List<String> = activity.loadBinApps(binId)
    fun saveBinApps(activity: AppBinActivity, binId: String, apps: List<String>) = activity.saveBinApps(binId, apps)
    fun loadCustomBins(activity: AppCompatActivity): List<CustomItem> = activity.loadCustomBins()
    fun saveCustomBins(activity: AppCompatActivity, customBins: List<CustomItem>) = activity.saveCustomBins(customBins)
}
