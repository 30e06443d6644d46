/*
 * Runs the remote config fetch and the update check against StubServer, which is started again
 * before every test. cachedConfig is cleared at the same time so that loadConfig reads the file
 * the fetch writes, not a config cached by an earlier test.
 */
package app.contacts

import java.io.File
import java.security.MessageDigest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StubServer

/** The backend as the app reaches it (played by stubs/): the remote config and the update check. */
@RunWith(RobolectricTestRunner::class)
class BackendTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StubServer.start()
        AppHelpers.cachedConfig = null
    }

    @Test
    fun remoteConfigIsPulledThenKeptUntilItIsDue() {
        // true means a fetch happened; the stored file has to equal the served file byte for byte.
        assertTrue(RemoteConfigFetch.refresh(app))
        assertEquals(File(StubServer.data, "chiami.json").readText(), File(app.filesDir, "chiami_config.json").readText())
        assertEquals("welcome-2026", AppHelpers.loadConfig(app).getJSONArray("messages").getJSONObject(0).getString("id"))
        // The config's refresh_hours (6) have not passed: nothing is fetched.
        assertFalse(RemoteConfigFetch.refresh(app))
    }

    @Test
    fun updateCheckFindsTheNewerApkAndTheDownloadIsHeldToItsHash() {
        val apk = File(StubServer.data, "updates/chiami-19.apk")
        val prefs = app.getSharedPreferences(UpdateManager.PREFS, 0)
        // The update check records the newest version code and the APK's expected SHA-256 in
        // UpdateManager.PREFS.
        updateCheck(app)
        assertEquals(19, prefs.getInt("latest_code", 0))
        // The expected hash is written as 64 lowercase hex digits, two per byte.
        val sha256 = MessageDigest.getInstance("SHA-256").digest(apk.readBytes()).joinToString("") { "%02x".format(it) }
        assertEquals(sha256, prefs.getString("apk_sha256", null))
        // With a matching hash, the download yields a file identical to the served APK.
        assertArrayEquals(apk.readBytes(), UpdateManager.downloadApk(app, "next.apk")!!.readBytes())
        // A download that does not match the hash is thrown away.
        prefs.edit().putString("apk_sha256", "0".repeat(64)).apply()
        assertNull(UpdateManager.downloadApk(app, "next.apk"))
        // The rejected file, under cacheDir/updates, is deleted as well as not returned.
        assertFalse(File(app.cacheDir, "updates/next.apk").exists())
    }
}
