/*
 * Exercises the top-level preference functions against the activity's "chiami_settings" file: app
 * mode and its effect on background and colour, per-face methods, hold time, favourites and
 * caregiver mode. The activity is only built, never started; it just supplies a Context. Some
 * tests write raw values straight into the prefs to reach states the setters would not produce.
 */
package app.contacts

import android.content.Context
import com.fentaza.chiami.ui.BaseActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppPrefsTest {
    private val activity = Robolectric.buildActivity(BaseActivity::class.java).get()
    private val prefs = activity.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)
    private fun app(i: Int) = LaunchableApp("com.app$i", "com.app$i.Main", "App $i")

    @Test
    fun switchingIntoEasyModeSetsThePlainBackgroundOnceAndKidsModeFollowsItsStyle() {
        assertEquals(Theme.SUNSET, getWallBackground(activity))
        // The first switch into Easy mode replaces the default Sunset with Plain; after Sunset is
        // stored again, a second switch leaves it alone.
        setAppMode(activity, AppMode.EASY)
        assertEquals(Theme.PLAIN, getWallBackground(activity))
        prefs.edit().putString("wall_background", "SUNSET").commit()
        setAppMode(activity, AppMode.EASY)
        assertEquals(Theme.SUNSET, getWallBackground(activity))

        prefs.edit().putString("kids_style", "PINK").commit()
        // Kids mode follows "kids_style": PINK gives the pink kids background and the bright pink
        // theme colour.
        setAppMode(activity, AppMode.KIDS)
        assertEquals(Theme.KIDS_PINK, getWallBackground(activity))
        assertEquals(ThemeColors.BRIGHT_PINK, getThemeColour(activity))
    }

    @Test
    fun faceMethodAndHoldTimeRoundTrip() {
        setFaceMethod(activity, 7, Mode.CALL, "PHONE/CALL/212345678")
        assertEquals("PHONE/CALL/212345678", getFaceMethod(activity, 7, Mode.CALL))
        assertNull(getFaceMethod(activity, 7, Mode.VIDEO))
        // Storing an empty string removes the remembered method, so it reads back as null.
        setFaceMethod(activity, 7, Mode.CALL, "")
        assertNull(getFaceMethod(activity, 7, Mode.CALL))

        // The setter raises 60 to 125, while a raw stored 60, written around the setter, reads as
        // 0.
        setFaceHoldMs(activity, 60)
        assertEquals(125L, getFaceHoldMs(activity))
        prefs.edit().putLong("face_hold_ms", 60).commit()
        assertEquals(0L, getFaceHoldMs(activity))
    }

    @Test
    fun aNewFavouriteTakesTheLeastUsedPlaceOnAFullFirstPage() {
        // Twelve apps plus a second copy of app 0: the list still has 13 entries after the add, so
        // the copy does not survive.
        saveFavourites(activity, AppMode.STANDARD, (0 until 12).map { app(it) } + app(0))
        val lastUsed = JSONObject()
        // App 3 has the oldest last-use time (5 against 100), so it is the one pushed off the full
        // first page.
        for (i in 0 until 12) lastUsed.put(app(i).favouriteKey(), if (i == 3) 5L else 100L)
        prefs.edit().putString("favourite_last_used", lastUsed.toString()).commit()

        assertTrue(addFavourite(activity, AppMode.STANDARD, app(20)))
        val list = getFavourites(activity, AppMode.STANDARD)
        assertEquals(13, list.size)
        // App 20 takes index 11, the end of the first twelve, and app 3 moves to index 12, the
        // second page.
        assertEquals(app(20) to app(3), list[11] to list[12])
        // Adding an app already present returns false.
        assertFalse(addFavourite(activity, AppMode.STANDARD, app(20)))
    }

    @Test
    fun onlyKidsFavouritesGrowPastSixty() {
        val sixty = (0 until 60).map { app(it) }
        saveFavourites(activity, AppMode.STANDARD, sixty)
        saveFavourites(activity, AppMode.KIDS, sixty)
        // At sixty, Standard refuses another favourite while Kids appends the 61st at index 60.
        assertFalse(addFavourite(activity, AppMode.STANDARD, app(60)))
        assertTrue(addFavourite(activity, AppMode.KIDS, app(60)))
        assertEquals(app(60), getFavourites(activity, AppMode.KIDS)[60])
    }

    @Test
    fun caregiverModeNeedsAPin() {
        setCaregiverMode(activity, true)
        // Turning caregiver mode on reads as off until a "pin_hash" is stored; any stored value
        // then turns it on.
        assertFalse(isCaregiverMode(activity))
        prefs.edit().putString("pin_hash", "ab12").commit()
        assertTrue(isCaregiverMode(activity))
    }
}
