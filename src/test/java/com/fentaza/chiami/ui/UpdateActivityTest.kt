/*
 * Runs the update screen against StubServer. With permission to install packages, the screen must
 * find the newest APK, download it, and start an ACTION_VIEW of the package-archive type whose
 * content matches that file byte for byte, then finish. Without that permission, it opens the
 * unknown-sources settings page and closes when it resumes still without it.
 */
package com.fentaza.chiami.ui

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import com.fentaza.chiami.StartApp
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

/** The update screen as its notification and the home screen's notice open it. */
@RunWith(RobolectricTestRunner::class)
class UpdateActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun updateIsFoundDownloadedCheckedAndHandedToTheInstaller() {
        // Marks setup as done and launches the home screen first.
        StartApp.afterSetup()
        StartApp.launch()
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val screen = Robolectric.buildActivity(UpdateActivity::class.java, UpdateActivity.intent(app)).setup()
        var install: Intent? = null
        // Polls up to 100 times, idling the main looper and sleeping 50 ms each time (about five
        // seconds), until the background download starts the installer.
        repeat(100) {
            if (install == null) {
                shadowOf(Looper.getMainLooper()).idle()
                install = shadowOf(screen.get()).nextStartedActivity
                Thread.sleep(50)
            }
        }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The bar must show the whole download.
        assertEquals(100, screen.get().progress.progress)
        // The file the backend reports as newest; reading the installer's Uri must return the same
        // bytes.
        val apk = File(StubServer.data, "updates/chiami-19.apk")
        val got = app.contentResolver.openInputStream(install!!.data!!)!!.use { it.readBytes() }
        assertArrayEquals(apk.readBytes(), got)
        assertTrue(screen.get().isFinishing)
    }

    @Test
    fun withoutInstallPermissionTheSettingsPageOpensAndComingBackDeniedCloses() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        val screen = Robolectric.buildActivity(UpdateActivity::class.java, UpdateActivity.intent(app)).setup()
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(screen.get()).nextStartedActivity.action)
        // Pausing and resuming stands for coming back from settings; with permission still
        // refused, the screen finishes.
        screen.pause().resume()
        assertTrue(screen.get().isFinishing)
    }
}
