/*
 * Checks AppHelpers' bitmap cropping, app-entry and package-name validation, where original face
 * photos are written, and how the stored config is read and filtered into sponsors. loadConfig
 * keeps its parsed result in cachedConfig, so freshConfig clears that field before and after every
 * test; otherwise one test's config would be served to the next.
 */
package app.contacts

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import app.core.FaceStore
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppHelpersTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    @After
    fun freshConfig() {
        AppHelpers.cachedConfig = null
    }

    @Test
    fun centerCropSquareKeepsTheMiddleSquare() {
        // A 30×10 picture whose columns 10 to 19 are green and the rest red: a centred 10×10 crop
        // must be green from corner to corner.
        val wide = Bitmap.createBitmap(IntArray(30 * 10) { i -> if (i % 30 in 10 until 20) Color.GREEN else Color.RED }, 30, 10, Bitmap.Config.ARGB_8888)
        val square = AppHelpers.centerCropSquare(wide)
        assertEquals(10 to 10, square.width to square.height)
        assertEquals(Color.GREEN, square.getPixel(0, 0))
        assertEquals(Color.GREEN, square.getPixel(9, 9))
        // A picture that is already square comes back as the same object, with no copy.
        assertSame(square, AppHelpers.centerCropSquare(square))
    }

    @Test
    fun appEntriesNeedPackageAndActivityAndPackageNamesNeedDottedWords() {
        // Package and label are trimmed; an entry without an activity, or no entry at all, gives
        // null.
        assertEquals(LaunchableApp("com.a", "com.a.Main", "A"),
            AppHelpers.parseAppEntry(JSONObject().put("package", " com.a ").put("activity", "com.a.Main").put("label", " A ")))
        assertNull(AppHelpers.parseAppEntry(JSONObject().put("package", "com.a")))
        assertNull(AppHelpers.parseAppEntry(null))

        assertTrue(AppHelpers.isPackageName("com.example_2.App9"))
        // A package name needs at least two dot-separated parts, no part may start with a digit,
        // and a hyphen is rejected.
        assertFalse(AppHelpers.isPackageName("com"))
        assertFalse(AppHelpers.isPackageName("com.9lives"))
        assertFalse(AppHelpers.isPackageName("com.ex-ample"))
    }

    @Test
    fun theOriginalPhotoIsKeptWhereTheFaceStoreKeepsOriginals() {
        assertEquals(File(context.filesDir, "faces"), AppHelpers.getFacesDir(context))
        // The original for face 7 has to still be there after saveFaces writes a face list holding
        // that same id.
        AppHelpers.saveOriginalPhoto(context, 7, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        FaceStore.saveFaces(context, listOf(Face(7, null, "Ann", null, 0)))
        assertTrue(File(context.filesDir, "faces_original/orig_7.jpg").length() > 0)
    }

    @Test
    fun theStoredConfigIsReadOnceAndItsSponsorsChecked() {
        // The sponsor without a phone is dropped and " 555 " is trimmed; a blank app name becomes
        // null and an invalid package drops its whole bin.
        File(context.filesDir, "chiami_config.json").writeText("""{"sponsors":[{"name":"Shop","phone":" 555 "},{"name":"No phone"}],
            "sponsored_apps":{"games":{"package":"com.game","name":" "},"tools":{"package":"not a package"}}}""")
        val sponsors = AppHelpers.getSponsors(context)
        assertEquals(listOf(Sponsor("Shop", null, "555")), sponsors.sponsors)
        assertEquals(mapOf("games" to SponsoredApp("com.game", null, null)), sponsors.byBin)

        // A broken file is not reread while the cache is set; once the cache is cleared, it parses
        // to an empty object.
        File(context.filesDir, "chiami_config.json").writeText("{")
        assertSame(AppHelpers.loadConfig(context), AppHelpers.loadConfig(context))
        AppHelpers.cachedConfig = null
        assertEquals(0, AppHelpers.loadConfig(context).length())
    }
}
