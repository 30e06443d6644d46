package app.contacts

import android.content.Context
import android.util.Log
import app.core.FaceStore
import com.fentaza.chiami.ui.BaseActivity
import java.io.File
import org.json.JSONObject

// The owner's website: the photos and numbers the family set up there, the web subscription and the
// app mode chosen there, pulled on each home-screen resume (FaceWallActivity.refreshFromWebsite).
// The backend sends only what changed after the last sync (prefs "chiami_website").

private const val WEBSITE = "chiami_website"

/** The last pull's answer, with "faces" turned into face name -> downloaded photo file. */
@Volatile
private var pulled: JSONObject? = null

/**
 * Pulls the website's changes over the network; blocking, so it runs off the main thread. The remote
 * config, whose messages the home screen shows as website notices, is refreshed first (at its own
 * pace); the photos of faces on the wall are downloaded here.
 */
fun pullWebsite(activity: BaseActivity) {
    RemoteConfigFetch.refresh(activity)
    val since = activity.getSharedPreferences(WEBSITE, Context.MODE_PRIVATE).getLong("synced_at", 0L)
    val answer = ApiClient.fetchFromAnyHost("/website/v1/sync?since=$since")?.let {
        try { JSONObject(it) } catch (e: Exception) { Log.w("Chiami/Website", "Website answer not understood", e); null }
    } ?: return
    val photos = JSONObject()
    val faces = answer.optJSONArray("faces")
    val onWall = FaceStore.loadFaces(activity)
    for (i in 0 until (faces?.length() ?: 0)) {
        val o = faces!!.optJSONObject(i) ?: continue
        // A photo is for the face with that name; people not on the wall are skipped.
        val face = onWall.firstOrNull { it.displayName == o.optString("name").trim() } ?: continue
        val bytes = AppHelpers.fetchUrlBytes(4 * 1024 * 1024, o.optString("photo"), "image/jpeg") ?: continue
        val file = File(AppHelpers.getFacesDir(activity), "face_${face.contactId}_${System.currentTimeMillis()}.jpg")
        try { file.writeBytes(bytes) } catch (e: Exception) { continue }
        photos.put(face.displayName, file.absolutePath)
    }
    pulled = answer.put("faces", photos)
}

/**
 * Applies the pulled changes on the main thread: [faces] maps a face's name to its new photo file,
 * [settings] holds the numbers ("family", "emergency_number", "emergency_label"); null takes the
 * ones pullWebsite brought.
 */
fun applyWebsiteSync(activity: BaseActivity, faces: JSONObject?, settings: JSONObject?) {
    val answer = pulled
    pulled = null
    val photos = faces ?: answer?.optJSONObject("faces")
    val numbers = settings ?: answer?.optJSONObject("settings")
    if (photos != null) {
        for (face in FaceStore.loadFaces(activity)) {
            photos.optString(face.displayName).ifEmpty { null }?.let { FaceStore.updatePhoto(activity, face.contactId, it) }
        }
    }
    if (numbers != null) {
        val edit = activity.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE).edit()
        // Members are stored as the website sends them, {"name", "number"}, which getFamilyGroup reads.
        numbers.optJSONArray("family")?.let { edit.putString("family_json", it.toString()) }
        for (key in listOf("emergency_number", "emergency_label")) {
            if (numbers.has(key)) edit.putString(key, numbers.optString(key).trim())
        }
        edit.apply()
    }
    if (answer == null) return
    if (answer.has("web_expires")) {
        activity.getSharedPreferences("chiami_entitlement", Context.MODE_PRIVATE).edit()
            .putLong("web_expires", answer.optLong("web_expires")).apply()
    }
    activity.getSharedPreferences(WEBSITE, Context.MODE_PRIVATE).edit()
        .putLong("synced_at", answer.optLong("synced_at")).apply()
}

/** Pulls an app-mode change made on the website; true when the mode changed. Blocking. */
fun pullAppModeChange(activity: BaseActivity): Boolean {
    val prefs = activity.getSharedPreferences(WEBSITE, Context.MODE_PRIVATE)
    val body = ApiClient.fetchFromAnyHost("/website/v1/app-mode?since=" + prefs.getLong("mode_changed_at", 0L)) ?: return false
    val answer = try { JSONObject(body) } catch (e: Exception) { return false }
    // An empty answer: the mode was not changed there since the last pull.
    val mode = runCatching { AppMode.valueOf(answer.optString("mode")) }.getOrNull() ?: return false
    prefs.edit().putLong("mode_changed_at", answer.optLong("changed_at")).apply()
    if (mode == getAppMode(activity)) return false
    setAppMode(activity, mode)
    return true
}
