/*
 * Checks LockScreenCard. buildLines turns an OwnerInfo into short one-line texts. drawCard paints
 * the system wallpaper centre-cropped, or a gradient when there is none, and darkens a bottom
 * panel only when there are lines. applyToLockScreen sets the card as the lock wallpaper, or
 * clears it when there is nothing to show, and reports the outcome through a callback on the main
 * thread. The LockWallpaper stub records what was set and is reset before each check.
 */
package app.lock

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import app.contacts.EmergencyContact
import app.contacts.OwnerInfo
import app.contacts.setOwnerName
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.LockWallpaper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LockScreenCardTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Before
    fun reset() {
        LockWallpaper.allowed = true; LockWallpaper.system = null; LockWallpaper.lock = null; LockWallpaper.cleared = false
    }

    /**
     * Runs the apply on a worker thread and joins it. The result must still be null then, because
     * the callback only arrives once the main looper is idled, and it must run on the main thread.
     */
    private fun apply(): Boolean? {
        var result: Boolean? = null
        var onMain = false
        thread { LockScreenCard.applyToLockScreen(context) { result = it; onMain = Looper.myLooper() == Looper.getMainLooper() } }.join()
        assertNull(result)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(onMain)
        return result
    }

    @Test
    fun linesHoldNameFirstContactAllergiesAndConditionsOnOneLineEach() {
        // The contact with a blank name and number is skipped and Bo's number is trimmed. The line
        // break in allergies is folded into one space, and 58 x's followed by ", more" are cut and
        // end with an ellipsis.
        val info = OwnerInfo(name = " Ann ", contacts = listOf(EmergencyContact(" ", ""), EmergencyContact("Bo", " 555 ")),
            allergies = "nuts,\n  pollen", conditions = "x".repeat(58) + ", more")
        assertEquals(listOf("Owner: Ann", "Contact: Bo  555", "Allergies: nuts, pollen", "Conditions: " + "x".repeat(58) + "\u2026"),
            LockScreenCard.buildLines(context, info))
        // A name of only spaces with no other fields gives no lines at all.
        assertEquals(emptyList<String>(), LockScreenCard.buildLines(context, OwnerInfo(name = " ")))
    }

    @Test
    fun theWallpaperIsCentreCroppedAndOnlyTheBottomPanelDarkensWhenThereAreLines() {
        // With no wallpaper the top of the card is a gradient that is more blue than red.
        val gradientTop = LockScreenCard.drawCard(context, OwnerInfo(name = ""), 100, 200).getPixel(50, 0)
        assertTrue(Color.blue(gradientTop) > Color.red(gradientTop))

        // A 400 x 200 wallpaper on a 100 x 200 card shows only its middle 100 columns.
        val wall = Bitmap.createBitmap(IntArray(400 * 200) { if (it % 400 in 150 until 250) Color.GREEN else Color.RED }, 400, 200, Bitmap.Config.ARGB_8888)
        LockWallpaper.system = BitmapDrawable(context.resources, wall)
        val plain = LockScreenCard.drawCard(context, OwnerInfo(name = ""), 100, 200)
        val card = LockScreenCard.drawCard(context, OwnerInfo(name = "Ann"), 100, 200)
        // With no lines the whole card is the green middle of the wallpaper, even at its edges and
        // near the bottom.
        assertEquals(Color.GREEN, plain.getPixel(1, 10))
        assertEquals(Color.GREEN, plain.getPixel(98, 150))
        assertEquals(Color.GREEN, card.getPixel(50, 10))
        // With a name the top still shows the wallpaper, but the bottom-left is darkened until its
        // green channel is below 60.
        assertTrue(Color.green(card.getPixel(2, 150)) < 60)
    }

    @Test
    fun applyToLockScreenSetsTheOwnersCardAndReportsOnTheMainThread() {
        setOwnerName(context, "Ann")
        assertEquals(true, apply())
        val lock = LockWallpaper.lock!!
        // The lock wallpaper is drawn at the size screenSize reports.
        val size = LockScreenCard.screenSize(context)
        assertEquals(size, lock.width to lock.height)
    }

    @Test
    fun withNothingToShowTheLockWallpaperIsCleared() {
        // With no name set there is nothing to show, so the lock wallpaper is cleared and the
        // result is still true.
        assertEquals(true, apply())
        assertTrue(LockWallpaper.cleared)
        assertNull(LockWallpaper.lock)
    }

    @Test
    fun applyReportsFalseWhenTheWallpaperMayNotBeSet() {
        setOwnerName(context, "Ann")
        // When the wallpaper may not be set the result is false and nothing is stored.
        LockWallpaper.allowed = false
        assertEquals(false, apply())
        assertNull(LockWallpaper.lock)
    }
}
