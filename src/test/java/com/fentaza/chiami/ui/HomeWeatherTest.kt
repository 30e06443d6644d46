/*
 * Checks the home weather line against a local stub server that answers from a data file. The
 * phone is placed at a coordinate through the shadow location manager, and the line shows a
 * weather symbol and a whole-degree temperature. The second test drives the cache: the time of the
 * last fetch is kept in preferences under weather_at, and a line less than thirty minutes old is
 * reused even after the phone moves.
 */
package com.fentaza.chiami.ui

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.widget.TextView
import com.fentaza.chiami.R
import com.fentaza.chiami.StartApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

/** The home screen's weather line, from the weather service played by stubs/ (OpenMeteo). */
@RunWith(RobolectricTestRunner::class)
class HomeWeatherTest {
    private val app = RuntimeEnvironment.getApplication()
    private val location = shadowOf(app.getSystemService(LocationManager::class.java))

    @Before
    fun setUp() {
        StubServer.start()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("it")
        location.setLocationEnabled(true)
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    private fun at(latitude: Double, longitude: Double) =
        location.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })

    /**
     * Polls up to 100 times, idling the main looper and then sleeping 50 ms each round, which
     * gives about five seconds; it returns the first non-null value or fails the test.
     */
    private fun <T> until(value: () -> T?): T {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("no weather line")
    }

    private fun load(): String? {
        val line: Deferred<String?> = CoroutineScope(Dispatchers.Main).async { HomeWeather.load(app) }
        // Wrapped in Result so that a load completing with null still ends the polling, since a
        // null from the lambda means not finished yet.
        return until { if (line.isCompleted) Result.success(line.getCompleted()) else null }.getOrNull()
    }

    @Test
    fun homeScreenShowsTheWeatherWhereThePhoneIs() {
        at(59.9, 10.7) // Oslo in stubs/data/weather.json: snow, -3.5 °C
        val home = Robolectric.buildActivity(FaceWallActivity::class.java, StartApp.launcherIntent()).setup()
        val line = home.get().findViewById<TextView>(R.id.subtitleLabel)!!
        // The data file's -3.5 °C is shown as -3, without tenths.
        assertEquals("\u2744 -3°", until { line.text.toString().ifEmpty { null } })
        // A tap opens the weather page.
        line.performClick()
        assertEquals(Uri.parse("https://www.google.com/search?q=weather"), shadowOf(home.get()).nextStartedActivity.data)
    }

    @Test
    fun theLineIsKeptThirtyMinutesThenFetchedAgain() {
        at(59.9, 10.7)
        assertEquals("\u2744 -3°", load())
        at(-33.9, 151.2) // Sydney: thunderstorm, 24.8 °C
        val prefs = app.getSharedPreferences("chiami_home", Context.MODE_PRIVATE)
        // A fetch 29 minutes old is still fresh, so the earlier location's line comes back
        // although the phone has moved.
        prefs.edit().putLong("weather_at", System.currentTimeMillis() - 29 * 60_000L).apply()
        assertEquals("\u2744 -3°", load())
        // At 31 minutes the line is past the thirty-minute limit and is fetched again for the new
        // location: 24.8 °C shows as 25.
        prefs.edit().putLong("weather_at", System.currentTimeMillis() - 31 * 60_000L).apply()
        assertEquals("\u26C8 25°", load())
    }
}
