/*
 * Reads the owner's profile from the private "chiami_owner" preferences, where it is kept as one
 * JSON string, and checks two lock-screen flags stored in the same file. The owner name comes from
 * getOwnerName on every path, never from the JSON. OwnerInfoStore forwards to both top-level
 * functions so they can be called as static methods with the context or activity passed in.
 */
package app.core

import android.content.Context
import android.util.Log
import app.contacts.EmergencyContact
import app.contacts.OwnerInfo
import app.contacts.getOwnerName
import app.state.SharedState
import com.fentaza.chiami.ui.OwnerInfoEditActivity
import org.json.JSONObject

@JvmField
var sharedState: SharedState? = null

fun loadOwnerInfo(context: Context): OwnerInfo {
    val ownerName = getOwnerName(context)
    val prefs = context.applicationContext
        .getSharedPreferences("chiami_owner", Context.MODE_PRIVATE)
    // With no stored JSON, the result has only the name set.
    val json = prefs.getString("info_json", null) ?: return OwnerInfo(name = ownerName)
    return try {
        val obj = JSONObject(json)
        val contacts = buildList {
            val arr = obj.optJSONArray("contacts")
            if (arr != null) {
                for (i in 0 until arr.length()) {
                    // Array entries that are not JSON objects are skipped instead of failing the
                    // whole load.
                    val item = arr.optJSONObject(i) ?: continue
                    add(EmergencyContact(item.optString("name"), item.optString("phone")))
                }
            }
        }
        // optString gives an empty string for a missing key, so an incomplete record still loads.
        OwnerInfo(
            name = ownerName,
            photoPath = obj.optString("photo"),
            dateOfBirth = obj.optString("dob"),
            address = obj.optString("address"),
            ownPhone = obj.optString("own_phone"),
            contacts = contacts,
            bloodType = obj.optString("blood"),
            allergies = obj.optString("allergies"),
            medicines = obj.optString("medicines"),
            conditions = obj.optString("conditions"),
            doctorName = obj.optString("doctor_name"),
            doctorPhone = obj.optString("doctor_phone"),
            language = obj.optString("language"),
            notes = obj.optString("notes")
        )
    } catch (e: Exception) {
        // Malformed JSON ends up here, and the caller still gets the name-only result.
        Log.w("Chiami/OwnerInfo", "Could not read owner info", e)
        OwnerInfo(name = ownerName)
    }
}

/**
 * True only when both the offered and the enabled flags are set, and each one defaults to false.
 */
fun OwnerInfoEditActivity.isLockScreenConfigured(): Boolean =
    applicationContext.getSharedPreferences("chiami_owner", Context.MODE_PRIVATE)
        .getBoolean("lock_screen_offered", false) &&
        applicationContext.getSharedPreferences("chiami_owner", Context.MODE_PRIVATE)
            .getBoolean("lock_screen_enabled", false)

/** The owner-info calls above, called with the context as an argument. */
object OwnerInfoStore {
    @JvmStatic fun loadOwnerInfo(context: Context): OwnerInfo = app.core.loadOwnerInfo(context)
    @JvmStatic fun isLockScreenConfigured(activity: OwnerInfoEditActivity): Boolean = activity.isLockScreenConfigured()
}
