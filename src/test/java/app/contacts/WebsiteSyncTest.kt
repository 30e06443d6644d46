package app.contacts

import android.content.Context
import android.os.Looper
import android.view.View
import app.core.FaceStore
import com.fentaza.chiami.R
import com.fentaza.chiami.StartApp
import com.fentaza.chiami.ui.FaceWallActivity
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

/** An edit made on the website by the family (the stand-in of stubs/); "DELETE" undoes all edits. */
internal fun website(method: String, body: String? = null) {
    val c = URL("https://api.acme.example/website/v1/account").openConnection() as HttpURLConnection
    c.requestMethod = method
    if (body != null) c.apply { doOutput = true }.outputStream.use { it.write(body.toByteArray()) }
    check(c.responseCode in 200..299)
}

/** The home screen's website sync, against the website played by stubs/ (AcmeBackend). */
@RunWith(RobolectricTestRunner::class)
class WebsiteSyncTest {
    private val app = RuntimeEnvironment.getApplication()
    private fun prefs(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE)
    private fun home() = Robolectric.buildActivity(FaceWallActivity::class.java, StartApp.launcherIntent()).setup()

    private fun until(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        throw AssertionError("the home screen did not get there")
    }

    @Before
    fun setUp() {
        StubServer.start()
        AppHelpers.cachedConfig = null
    }

    @After
    fun resetWebsite() = website("DELETE")

    @Test
    fun homeScreenTakesThePhotosAndNumbersSetUpOnTheWebsite() {
        FaceStore.saveFaces(app, listOf(Face(7, null, "Giulia Conti", null, 0)))
        val home = home()
        until { prefs("chiami_website").getLong("synced_at", 0L) > 0L }
        assertEquals(
            listOf(FamilyMember("Giulia Conti", "+39 333 123 4567"), FamilyMember("Paolo Conti", "+39 333 765 4321")),
            getFamilyGroup(app),
        )
        val photo = File(FaceStore.loadFaces(app).single().photoPath!!)
        assertArrayEquals(File(StubServer.data, "website/giulia.jpg").readBytes(), photo.readBytes())
        // The remote config came with the pull.
        assertEquals(1, AppHelpers.loadConfig(app).getInt("format"))

        // Later pulls bring only what changed on the website since: the family list edited on the
        // phone stays, the emergency number set there now arrives.
        prefs("chiami_settings").edit().putString("family_json", "[]").apply()
        website("POST", """{"emergency": {"number": "118", "label": "Ambulance"}}""")
        val synced = prefs("chiami_website").getLong("synced_at", 0L)
        home.pause().resume()
        until { prefs("chiami_website").getLong("synced_at", 0L) > synced }
        assertEquals("[]", prefs("chiami_settings").getString("family_json", null))
        assertEquals("118", prefs("chiami_settings").getString("emergency_number", null))
        assertEquals("Ambulance", prefs("chiami_settings").getString("emergency_label", null))
        // The hold button shows it at once, without another resume.
        assertEquals("Ambulance", home.get().findViewById<com.fentaza.chiami.view.HoldToActivateView>(R.id.actionsRow)!!.label.toString())
    }

    @Test
    fun appModeChosenOnTheWebsiteRepaintsTheHomeScreenOnce() {
        website("POST", """{"app_mode": {"mode": "EASY"}}""")
        val home = home()
        // Easy mode has no header row.
        until { home.get().findViewById<View>(R.id.headerRow)!!.visibility == View.GONE }
        assertEquals(AppMode.EASY, getAppMode(app))
        // Switched back on the phone, the website's older choice is not applied again.
        setAppMode(home.get(), AppMode.STANDARD)
        assertFalse(pullAppModeChange(home.get()))
        assertEquals(AppMode.STANDARD, getAppMode(app))
    }
}
