/*
 * Robolectric tests for the screen saver: raised by the home screen's idle timer, or started
 * directly with its kind stored in "chiami_settings". They look up views by type under the first
 * child of the content view and advance the main looper's clock in steps of 100 ms, with short
 * sleeps so that work off the main thread can finish.
 */
package com.fentaza.chiami.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextClock
import android.widget.TextView
import app.contacts.Face
import app.contacts.FaceLook
import app.core.FaceStore
import com.fentaza.chiami.R
import com.fentaza.chiami.StartApp
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The screen saver as the home screen's idle timer raises it. */
@RunWith(RobolectricTestRunner::class)
class ScreenSaverActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Stores the kind's name under screen_saver_kind before the activity starts, so the screen
     * reads it while it is being set up.
     */
    private fun saver(kind: ScreenSaver.Kind): ScreenSaverActivity {
        app.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE).edit().putString("screen_saver_kind", kind.name).apply()
        return Robolectric.buildActivity(ScreenSaverActivity::class.java, ScreenSaverActivity.intent(app)).setup().get()
    }

    /**
     * The layout root is assumed to be a FrameLayout; the cast fails if it is not.
     */
    private fun stage(a: ScreenSaverActivity): FrameLayout = a.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as FrameLayout

    /**
     * Depth-first and root first, so results come in layout order and include v itself when it
     * matches.
     */
    private fun <T : View> all(v: View, type: Class<T>): List<T> =
        (if (type.isInstance(v)) listOf(type.cast(v)!!) else emptyList()) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it), type) } } ?: emptyList())

    /**
     * Steps the clock by 100 ms ms/100 times, rounding down, e.g. 180_500 gives 1805 steps, 180.5
     * s. The 5 ms sleep after each step lets other threads post their results.
     */
    private fun idle(ms: Long) = repeat((ms / 100).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(5)
    }

    @Test
    fun homeIdleForThreeMinutesRaisesTheClockAndATapClosesIt() {
        val home = StartApp.launch()
        // Three minutes plus half a second carries the idle timer past its limit.
        idle(3 * 60_000L + 500)
        // Removes started intents one by one until the screen saver is found, or returns null when
        // none is left.
        val started = generateSequence { shadowOf(home).nextStartedActivity }
            .firstOrNull { it.component?.className == ScreenSaverActivity::class.java.name }
        assertNotNull(started)
        val screen = Robolectric.buildActivity(ScreenSaverActivity::class.java, started).setup().get()
        // The clock view has two TextClocks.
        assertEquals(2, all(stage(screen), TextClock::class.java).size)
        stage(screen).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun photosShowTheFacesAndTheMapButtonOpensFindMe() {
        // A 40x40 PNG in the files directory, saved as the only face's photo.
        val photo = File(app.filesDir, "ada.png")
        photo.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        FaceStore.saveFaces(app, listOf(Face(1L, null, "Ada", photo.path, 1, "", "", "", FaceLook.DEFAULT)))
        val screen = saver(ScreenSaver.Kind.PHOTOS)
        val image = all(stage(screen), ImageView::class.java).first()
        // Loading the photo is polled for up to 40 rounds, each idling 200 ms and then sleeping 50
        // ms.
        repeat(40) { if (image.drawable == null) { idle(200); Thread.sleep(50) } }
        assertNotNull(image.drawable)
        all(stage(screen), TextView::class.java).first { it.text == screen.getString(R.string.map_btn) }.performClick()
        assertEquals(FindMeActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // The map button starts FindMeActivity and closes the screen saver.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun natureColoursPlayBehindTheClock() {
        val screen = saver(ScreenSaver.Kind.NATURE)
        // One second lets the colour animation set its first colour.
        idle(1_000)
        // The first of the palette's colours, where the plain clock has black.
        assertEquals(0xFF1E3C72.toInt(), (stage(screen).background as ColorDrawable).color)
        assertEquals(2, all(stage(screen), TextClock::class.java).size)
    }
}
