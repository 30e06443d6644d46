package app.lock

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

/**
 * Utility for detecting device country code
 */
object CountryCodeUtils {
    /**
     * Attempts to detect the device country code (ISO 3166-1 alpha-2)
     * Returns empty string if no source yields a two-letter code
     * Tries multiple sources: SIM card country, network country, Locale country
     */
    fun getDeviceCountryCode(context: Context): String {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

        // Try SIM card country first
        val simCountry = try {
            // A telephony lookup that throws counts as no value, so detection moves to the next
            // source.
            telephonyManager?.simCountryIso
        } catch (_: Exception) {
            null
        }
        // Only a trimmed two-letter value is accepted, e.g. " it " becomes "IT"; blank or other
        // lengths fall through.
        if (!simCountry.isNullOrBlank() && simCountry.trim().length == 2) {
            return simCountry.trim().uppercase(Locale.ROOT)
        }

        // Try network country as fallback
        val networkCountry = try {
            telephonyManager?.networkCountryIso
        } catch (_: Exception) {
            null
        }
        if (!networkCountry.isNullOrBlank() && networkCountry.trim().length == 2) {
            return networkCountry.trim().uppercase(Locale.ROOT)
        }

        // Try Locale as last resort
        val localeCountry = Locale.getDefault().country
        if (!localeCountry.isNullOrBlank() && localeCountry.trim().length == 2) {
            return localeCountry.trim().uppercase(Locale.ROOT)
        }
        // Callers get an empty string, never null, when nothing qualifies.
        return ""
    }
}
