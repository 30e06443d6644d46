/*
 * Reads and writes user settings in the private "chiami_settings" shared preferences. Each getter
 * falls back to a fixed default when a value is missing or cannot be parsed. Enum settings are
 * stored by their constant name and parsed with valueOf inside runCatching. The favourites and
 * family lists are stored as JSON strings and decoded leniently. Kids mode overrides the colour
 * and wallpaper settings with the kids style. addFavourite combines getFavourites,
 * getFavouriteLastUsed and saveFavourites, and all writes go through apply(), so they reach disk
 * asynchronously.
 */
package app.contacts

import android.content.Context
import android.util.Log
import com.fentaza.chiami.ui.BaseActivity
import java.security.MessageDigest
import org.json.JSONArray
import org.json.JSONObject

val excludedPackages = setOf(
    "com.android.vending", // Google Play Store
    "com.android.settings" // the system Settings app
)

/**
 * A missing value or a stored name that no longer matches an AppMode constant yields STANDARD
 * instead of throwing.
 */
fun getAppMode(context: Context): AppMode =
    context.applicationContext.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)
        .getString("app_mode", null)
        ?.let { runCatching { AppMode.valueOf(it) }.getOrNull() }
        ?: AppMode.STANDARD

/**
 * In KIDS mode only the kids style counts: PINK gives BRIGHT_PINK and any other style gives
 * BRIGHT_BLUE. Every other mode uses the saved home colours.
 */
fun getThemeColour(context: Context): ThemeColors =
    when (getAppMode(context)) {
        AppMode.KIDS -> {
            val style = getKidsStyle(context)
            if (style == KidsStyle.PINK) ThemeColors.BRIGHT_PINK else ThemeColors.BRIGHT_BLUE
        }
        else -> getHomeColours(context)
    }

/**
 * Kids mode ignores the saved wallpaper entirely.
 */
fun getWallBackground(activity: BaseActivity): Theme {
    if (getAppMode(activity) == AppMode.KIDS) {
        val style = getKidsStyle(activity)
        return if (style == KidsStyle.PINK) Theme.KIDS_PINK else Theme.KIDS_BLUE
    }
    val saved = activity.applicationContext
        .getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)
        .getString("wall_background", null)
    val theme = saved?.let { runCatching { Theme.valueOf(it) }.getOrNull() }
        ?: Theme.SUNSET
    // A saved theme whose enabled flag is false also falls back to SUNSET, so disabling a theme
    // hides it from users who had already chosen it.
    return if (theme.enabled) theme else Theme.SUNSET
}

/**
 * The key is "face_method_", then the purpose name, "_" and the face id. An empty stored string is
 * reported as null, matching setFaceMethod, which removes the key for null or empty input.
 */
fun getFaceMethod(context: Context, faceId: Long, purpose: Mode): String? =
    context.applicationContext.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)
        .getString("face_method_" + purpose.name + "_" + faceId, null)
        ?.takeIf { it.isNotEmpty() }

val facesPerPageOptions = intArrayOf(4, 6, 8)

fun getFacesPerPage(activity: BaseActivity): Int {
    val n = activity.applicationContext
        .getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)
        .getInt("faces_per_page", 4)
    // Any stored count outside 4, 6 and 8, such as 5, is read as 4.
    return if (n in facesPerPageOptions) n else 4
}

val faceHoldOptions = longArrayOf(0L, 125L)

fun getFaceHoldMs(activity: BaseActivity): Long {
    val ms = activity.applicationContext
        .getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)
        .getLong("face_hold_ms", 125L)
    // Values outside the options are snapped: 50 becomes 0 and 300 becomes 125.
    return when {
        ms in faceHoldOptions -> ms
        ms < 125L -> 0L
        else -> 125L
    }
}

fun getHomeColours(context: Context): ThemeColors {
    val saved = context.applicationContext
        .getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)
        .getString("home_colours", null)
    return saved?.let { runCatching { ThemeColors.valueOf(it) }.getOrNull() }
        ?: ThemeColors.LIGHT_BLUE
}

/**
 * SHA-256 of the salt followed by the UTF-8 PIN is re-hashed 4096 more times, each time over the
 * salt plus the previous digest. The result is 32 bytes and depends only on the PIN and salt, so
 * checking a PIN needs the same salt used when it was stored.
 */
fun hashPin(pin: String, salt: ByteArray): ByteArray {
    val digest = MessageDigest.getInstance("SHA-256")
    digest.update(salt)
    digest.update(pin.toByteArray(Charsets.UTF_8))
    var result = digest.digest()
    repeat(4096) {
        val iterDigest = MessageDigest.getInstance("SHA-256")
        iterDigest.update(salt)
        iterDigest.update(result)
        result = iterDigest.digest()
    }
    return result
}

fun isCaregiverMode(context: Context): Boolean {
    val prefs = context.applicationContext
        .getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)
    // The flag counts only while a PIN hash exists, so clearing the PIN turns caregiver mode off
    // even if the flag stays true.
    return prefs.getBoolean("caregiver_mode", false) && hasPin(context)
}

fun hasPin(context: Context): Boolean {
    val prefs = context.applicationContext
        .getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)
    // Only the presence of a non-empty hash string is checked; no PIN is compared here.
    return !prefs.getString("pin_hash", null).isNullOrEmpty()
}

/** The key identifying a favourite: its package and activity. */
fun LaunchableApp.favouriteKey(): String = packageName + "/" + activityName

fun getKidsStyle(context: Context): KidsStyle {
    val saved = context.applicationContext
        .getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)
        .getString("kids_style", null)
    return saved?.let { runCatching { KidsStyle.valueOf(it) }.getOrNull() }
        ?: KidsStyle.BLUE
}

/**
 * Maps favourite keys to stored numbers, with non-numeric values read as 0. Malformed JSON gives
 * an empty map, so every app then counts as never used.
 */
fun getFavouriteLastUsed(activity: BaseActivity): Map<String, Long> {
    val json = activity.applicationContext
        .getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)
        .getString("favourite_last_used", null) ?: return emptyMap()
    return try {
        val obj = JSONObject(json)
        obj.keys().asSequence().associateWith { obj.optLong(it, 0L) }
    } catch (e: Exception) {
        emptyMap()
    }
}

/**
 * Returns the trimmed name, or an empty string when none is saved.
 */
fun getOwnerName(context: Context): String =
    context.applicationContext.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)
        .getString("owner_name", "")
        .orEmpty()
        .trim()

fun getFamilyGroup(context: Context): List<FamilyMember> {
    val json = context.applicationContext
        .getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)
        .getString("family_json", null) ?: return emptyList()
    return try {
        val array = JSONArray(json)
        (0 until array.length()).mapNotNull { i ->
            val o = array.getJSONObject(i)
            val number = o.optString("number").trim()
            // Members without a number are skipped, while an empty name is kept.
            if (number.isEmpty()) {
                null
            } else {
                FamilyMember(o.optString("name").trim(), number)
            }
        }
    } catch (e: Exception) {
        // A malformed save — treat it as an empty group.
        Log.w("Chiami/Prefs", "Could not read family group", e)
        emptyList()
    }
}

/** Stores the family group as getFamilyGroup reads it: a `family_json` array of {"name", "number"}. */
fun saveFamilyGroup(context: Context, members: List<FamilyMember>) {
    val array = JSONArray()
    // Order and duplicates are kept as given.
    members.forEach { array.put(JSONObject().put("name", it.name).put("number", it.phoneNumber)) }
    context.applicationContext.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)
        .edit().putString("family_json", array.toString()).apply()
}

fun getFavourites(context: Context, mode: AppMode): List<LaunchableApp> {
    // Kids mode and the other modes keep separate lists.
    val key = if (mode == AppMode.KIDS) "favourite_games" else "favourite_apps"
    val json = context.applicationContext
        .getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)
        .getString(key, null) ?: return emptyList()
    return try {
        val array = JSONArray(json)
        (0 until array.length()).mapNotNull { i ->
            val o = array.getJSONObject(i)
            val pkg = o.optString("package").trim()
            val activity = o.optString("activity").trim()
            val label = o.optString("label").trim()
            // Entries missing a package or an activity are dropped. A blank label is kept.
            if (pkg.isNotEmpty() && activity.isNotEmpty()) LaunchableApp(pkg, activity, label) else null
        }
    } catch (e: Exception) {
        Log.w("Chiami/Prefs", "Could not read the favourites list", e)
        emptyList()
    }
}

fun saveFavourites(context: BaseActivity, mode: AppMode, list: List<LaunchableApp>) {
    val key = if (mode == AppMode.KIDS) "favourite_games" else "favourite_apps"
    val array = JSONArray()
    // Duplicates by package/activity, the same string favouriteKey builds, are removed with the
    // first occurrence kept.
    list.distinctBy { it.packageName + "/" + it.activityName }.forEach { app ->
        array.put(
            JSONObject().apply {
                put("package", app.packageName)
                put("activity", app.activityName)
                put("label", app.label)
            }
        )
    }
    context.applicationContext
        .getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)
        .edit()
        .putString(key, array.toString())
        .apply()
}

/**
 * Returns false if the app is already present or, outside kids mode, when 60 favourites exist. The
 * kids list has no cap and no page handling.
 */
fun addFavourite(activity: BaseActivity, mode: AppMode, app: LaunchableApp): Boolean {
    val current = getFavourites(activity, mode)
    if (current.any { it.packageName == app.packageName && it.activityName == app.activityName }) {
        return false
    }
    if (mode == AppMode.KIDS) {
        saveFavourites(activity, mode, current + app)
        return true
    }
    if (current.size >= 60) {
        return false
    }
    val updated = current.toMutableList()
    // While the first page has room, the app is simply appended.
    if (updated.size < 12) {
        updated.add(app)
    } else {
        // The first page is full: its least recently used app moves back to make room.
        val onPage1 = updated.take(12)
        val lastUsed = getFavouriteLastUsed(activity)
        // Apps with no recorded use count as 0. minBy returns the first of equal minima, so ties
        // evict the earliest position.
        val evicted = onPage1.minBy { lastUsed[it.favouriteKey()] ?: 0L }
        // Example with 15 favourites where the evicted app sat at index 3: removal leaves 14
        // items, the new app goes to index 11 (the last slot of page 1), the evicted one goes to
        // index 12 (the first slot of page 2), and the list ends at 16.
        updated.remove(evicted)
        updated.add(11, app)
        updated.add(12, evicted)
    }
    saveFavourites(activity, mode, updated)
    return true
}

fun setAppMode(context: BaseActivity, mode: AppMode) {
    // The previous mode is read before writing so that a switch into EASY can be detected.
    val previous = getAppMode(context)
    context.applicationContext.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)
        .edit()
        .putString("app_mode", mode.name)
        .apply()
    // PLAIN is forced only on entering EASY from another mode and only if PLAIN is enabled.
    // Re-selecting EASY keeps the user's wallpaper choice.
    if (mode == AppMode.EASY && previous != AppMode.EASY && Theme.PLAIN.enabled) {
        context.applicationContext
            .getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)
            .edit()
            .putString("wall_background", "PLAIN")
            .apply()
    }
}

fun setFaceMethod(context: Context, faceId: Long, purpose: Mode, method: String?) {
    val key = "face_method_" + purpose.name + "_" + faceId
    context.applicationContext
        .getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)
        .edit()
        .apply {
            if (method.isNullOrEmpty()) remove(key) else putString(key, method)
        }
        .apply()
}

fun setCaregiverMode(context: BaseActivity, enabled: Boolean) {
    context.applicationContext.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)
        .edit()
        .putBoolean("caregiver_mode", enabled)
        .apply()
}

fun setFaceHoldMs(context: BaseActivity, ms: Long) {
    // Out-of-range input is stored as 125, unlike getFaceHoldMs, which maps values below 125 to 0.
    val safe = if (ms in faceHoldOptions) ms else 125L
    context.applicationContext.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)
        .edit()
        .putLong("face_hold_ms", safe)
        .apply()
}

fun setOwnerName(context: Context, name: String) {
    context.applicationContext.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)
        .edit()
        .putString("owner_name", name.trim())
        .apply()
}
