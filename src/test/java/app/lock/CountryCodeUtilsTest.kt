/*
 * Checks that CountryCodeUtils.getDeviceCountryCode takes the SIM country first, then the network
 * country, then the default locale's country. It trims and uppercases the value, and passes over a
 * source whose value is not two letters. When no source has a usable value it returns an empty
 * string.
 */
package app.lock

import android.content.Context
import android.telephony.TelephonyManager
import org.robolectric.RuntimeEnvironment
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CountryCodeUtilsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val telephony = shadowOf(context.getSystemService(TelephonyManager::class.java))

    @Test
    fun simCountryComesFirstThenNetworkThenLocale() {
        Locale.setDefault(Locale.ITALY)
        telephony.setSimCountryIso(" gb ")
        telephony.setNetworkCountryIso("fr")
        assertEquals("GB", CountryCodeUtils.getDeviceCountryCode(context))

        // "gbr" has three letters, so the SIM value is passed over and the network's "fr" is used.
        telephony.setSimCountryIso("gbr")
        assertEquals("FR", CountryCodeUtils.getDeviceCountryCode(context))

        telephony.setNetworkCountryIso("")
        assertEquals("IT", CountryCodeUtils.getDeviceCountryCode(context))

        // Locale.ENGLISH has no country, so with no telephony value left the result is empty.
        Locale.setDefault(Locale.ENGLISH)
        assertEquals("", CountryCodeUtils.getDeviceCountryCode(context))
    }
}
