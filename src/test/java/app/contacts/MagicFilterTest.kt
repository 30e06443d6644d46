/*
 * Runs each MagicFilter on small synthetic pictures and checks the pixels that show its effect:
 * identity, channel swap, comic inking, cartoon outlines, a vertical rainbow and a sepia vignette.
 * picture fills a w×h bitmap row by row from a colour function of x and y.
 */
package app.contacts

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MagicFilterTest {
    private fun picture(w: Int, h: Int, color: (Int, Int) -> Int) =
        Bitmap.createBitmap(IntArray(w * h) { color(it % w, it / w) }, w, h, Bitmap.Config.ARGB_8888)

    @Test
    fun noneKeepsThePictureAndAlienSwapsTheChannelsKeepingAlpha() {
        val src = picture(3, 2) { _, _ -> Color.argb(200, 10, 20, 30) }
        // NONE returns the very same bitmap, without a copy.
        assertSame(src, MagicFilter.NONE.filter(src))
        val alien = MagicFilter.ALIEN.filter(src)
        assertEquals(3 to 2, alien.width to alien.height)
        // (10, 20, 30) becomes (30, 10, 20): red takes blue, green takes red, blue takes green,
        // and alpha 200 is kept.
        assertEquals(Color.argb(200, 30, 10, 20), alien.getPixel(2, 1))
    }

    @Test
    fun comicInksDarkAreasAndEdgesAndTintsTheMidTones() {
        // A flat 4×4 picture, read at the inner pixel (1, 1).
        val flat = { c: Int -> MagicFilter.COMIC.filter(picture(4, 4) { _, _ -> c }).getPixel(1, 1) }
        // Dark grey 30 is inked black, light grey 230 turns white, and mid grey 128 is tinted
        // yellow (255, 214, 0).
        assertEquals(Color.BLACK, flat(Color.rgb(30, 30, 30)))
        assertEquals(Color.WHITE, flat(Color.rgb(230, 230, 230)))
        assertEquals(Color.rgb(255, 214, 0), flat(Color.rgb(128, 128, 128)))
        val halves = picture(4, 4) { x, _ -> if (x < 2) Color.rgb(128, 128, 128) else Color.WHITE }
        // The same mid grey turns black when it sits next to the edge between columns 1 and 2.
        assertEquals(Color.BLACK, MagicFilter.COMIC.filter(halves).getPixel(1, 1))
    }

    @Test
    fun cartoonOutlinesEdgesAndFlattensShades() {
        val halves = picture(4, 4) { x, _ -> if (x < 2) Color.BLACK else Color.WHITE }
        val out = MagicFilter.CARTOON.filter(halves)
        // Pixel (1, 1), next to the edge, comes out as (20, 20, 20), while (3, 1), away from it,
        // stays white.
        assertEquals(Color.rgb(20, 20, 20), out.getPixel(1, 1))
        assertEquals(Color.WHITE, out.getPixel(3, 1))
    }

    @Test
    fun rainbowRunsTheHueDownThePictureAndOldPhotoIsSepiaFadingOutward() {
        val grey = picture(5, 5) { _, _ -> Color.rgb(200, 200, 200) }
        val rainbow = MagicFilter.RAINBOW.filter(grey)
        val hsv = FloatArray(3)
        Color.colorToHSV(rainbow.getPixel(2, 4), hsv)
        // A flat grey gains colour: the bottom row has a saturation of at least 0.59.
        assertTrue(hsv[1] >= 0.59f)
        // Top and bottom differ, while left and right of the middle row match, so the colour
        // changes only down the picture.
        assertNotEquals(rainbow.getPixel(2, 0), rainbow.getPixel(2, 4))
        assertEquals(rainbow.getPixel(0, 2), rainbow.getPixel(4, 2))

        val old = MagicFilter.OLD_PHOTO.filter(grey)
        val centre = old.getPixel(2, 2)
        // The centre is sepia, red above green above blue, and the corner is darker than the
        // centre.
        assertTrue(Color.red(centre) > Color.green(centre) && Color.green(centre) > Color.blue(centre))
        assertTrue(Color.red(old.getPixel(0, 0)) < Color.red(centre))
    }
}
