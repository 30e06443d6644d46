/*
 * Checks BitmapCache. loadBitmapAsync decodes a file at a reduced size and caches the result.
 * getCachedBitmap returns the cached bitmap only for the same path, the same requested size and
 * the same file modification time. A missing file gives null from both calls.
 */
package app.core2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BitmapCacheTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun aPhotoIsDecodedHalvedDownToTheSizeAndCachedForThatSizeAndVersion() = runBlocking {
        val file = File(context.filesDir, "photo.png")
        file.outputStream().use {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // Nothing has been loaded yet, so the cache misses.
        assertNull(BitmapCache.getCachedBitmap(file.path, 100))

        val bitmap = BitmapCache.loadBitmapAsync(file.path, 100)!!
        // A 400 x 300 image asked for at 100 is halved once to 200 x 150. A second halving would
        // give 100 x 75, with the height under 100, and the decode does not go that far.
        assertEquals(200 to 150, bitmap.width to bitmap.height)
        assertSame(bitmap, BitmapCache.getCachedBitmap(file.path, 100))
        // A second load for the same path and size returns the same cached object instead of
        // decoding again.
        assertSame(bitmap, BitmapCache.loadBitmapAsync(file.path, 100))
        assertNull(BitmapCache.getCachedBitmap(file.path, 50))
        // Moving the modification time forward makes the cached entry miss, so an edited file is
        // decoded again.
        file.setLastModified(file.lastModified() + 5_000)
        assertNull(BitmapCache.getCachedBitmap(file.path, 100))
    }

    @Test
    fun aMissingFileGivesNull() = runBlocking {
        assertNull(BitmapCache.loadBitmapAsync(File(context.filesDir, "none.jpg").path, 100))
        assertNull(BitmapCache.getCachedBitmap(File(context.filesDir, "none.jpg").path, 100))
    }
}
