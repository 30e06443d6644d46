package com.fentaza.chiami.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import app.contacts.AppHelpers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.lock.PhoneLauncher
import org.json.JSONObject
import java.io.BufferedReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/**
 * Current weather for the device's location, fetched from Open-Meteo and
 * cached for thirty minutes.
 */
object HomeWeather {

    private const val PREFS = "chiami_home"
    private const val K_TEXT = "weather_text"
    private const val K_AT = "weather_at"
    private const val FRESH_MS = 30L * 60L * 1000L

    /** The last stored weather line, if any. */
    fun cached(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(K_TEXT, null)

    /**
     * The weather line, fetched if the cache is stale. Null without a location
     * permission; the cached line when no location or no reading can be had.
     * The permission is only checked, never requested.
     */
    suspend fun load(context: Context): String? {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val cached = prefs.getString(K_TEXT, null)
        // With no stored timestamp the age is measured from 0 and is always stale. The cache is
        // returned only when both text exists and age is under thirty minutes.
        val age = System.currentTimeMillis() - prefs.getLong(K_AT, 0L)
        if (cached != null && age < FRESH_MS) return cached

        // Either a fine or a coarse grant is enough.
        val granted = ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_FINE_LOCATION,
        ) == android.content.pm.PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_COARSE_LOCATION,
            ) == android.content.pm.PackageManager.PERMISSION_GRANTED
        // Without permission this returns null rather than the cached line.
        if (!granted) return null

        // With no location the possibly stale cached line, or null, is returned.
        val location = AppHelpers.findBestLocation(context, 5000L) ?: return cached
        val fahrenheit = usesFahrenheit(context)

        val fetched = withContext(Dispatchers.IO) {
            try {
                // Locale.ROOT keeps '.' as the decimal separator; a comma-decimal locale would
                // corrupt the query. %.2f rounds coordinates to two decimals.
                val url = String.format(
                    Locale.ROOT,
                    "https://api.open-meteo.com/v1/forecast" +
                        "?latitude=%.2f&longitude=%.2f" +
                        "&current=temperature_2m,weather_code,is_day" +
                        "&temperature_unit=%s",
                    location.latitude, location.longitude,
                    if (fahrenheit) "fahrenheit" else "celsius",
                )
                val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                    connectTimeout = 6000
                    readTimeout = 6000
                }
                try {
                    // An HTTP error status makes reading the stream throw, which the outer catch
                    // turns into null.
                    val body = conn.inputStream.bufferedReader().use(BufferedReader::readText)
                    val current = JSONObject(body).getJSONObject("current")
                    // Rounds half up, e.g. 21.5 gives 22 and -3.5 gives -3.
                    val temp = Math.round(current.getDouble("temperature_2m"))
                    // A missing weather_code reads as 0 (clear); a missing is_day reads as day.
                    val symbol = symbol(
                        current.optInt("weather_code"),
                        current.optInt("is_day", 1) == 1,
                    )
                    "$symbol $temp°"
                } finally {
                    conn.disconnect()
                }
            } catch (e: Throwable) {
                // Any failure yields no reading.
                null
            }
        }

        // A failed fetch falls back to the cached line.
        if (fetched == null) return cached
        // The time is stored only on success, so after a failure every call tries the network
        // again.
        prefs.edit().putString(K_TEXT, fetched).putLong(K_AT, System.currentTimeMillis()).apply()
        return fetched
    }

    /** WMO weather interpretation code -> a glyph. Clear and partly cloudy codes
     *  show a moon at night; unknown codes read as cloud. */
    private fun symbol(code: Int, isDay: Boolean) = when (code) {
        0 -> if (isDay) "\u2600" else "\u263E"   // clear: sun by day, moon by night
        1, 2 -> if (isDay) "\u26C5" else "\u263E" // mainly/partly: sun-behind-cloud by day
        3 -> "\u2601"                             // overcast: cloud
        45, 48 -> "\uD83C\uDF2B"                   // fog
        in 51..67, in 80..82 -> "\uD83C\uDF27"     // drizzle / rain
        in 71..77, 85, 86 -> "\u2744"              // snow
        in 95..99 -> "\u26C8"                      // thunderstorm
        else -> "\u2601"
    }

    /**
     * Regions that use Fahrenheit, by ISO country code. Everywhere else gets
     * Celsius.
     */
    private val FAHRENHEIT: Set<String> = setOf(
        "US", "LR", "MM", "BS", "BZ", "KY", "PW", "FM", "MH", "PR", "GU", "VI", "AS",
    )

    /**
     * The phone's country: the network's country first, then the SIM's, then
     * the locale's; US when none is known.
     */
    fun usesFahrenheit(context: Context): Boolean {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val candidates = listOf(
            tm?.networkCountryIso, tm?.simCountryIso, Locale.getDefault().country,
        )
        // Blank or missing values are skipped. Codes are uppercased to match the set.
        val iso = candidates
            .firstOrNull { !it.isNullOrBlank() }
            ?.uppercase(Locale.ROOT) ?: "US"
        return iso in FAHRENHEIT
    }

    /** Open a weather search in the browser. */
    fun open(context: Context) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=weather"))
        // If starting the intent reports failure, a toast is shown instead.
        if (!PhoneLauncher.startIntent(context, intent)) PhoneLauncher.showToast(context)
    }
}
