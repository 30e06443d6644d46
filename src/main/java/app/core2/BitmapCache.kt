package app.core2

import android.graphics.Bitmap
import android.util.LruCache
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Local photos decoded at a given size, kept in memory (an eighth of the heap, counted in KB). */
object BitmapCache {

    @JvmField
    val bitmapCache: LruCache<String, Bitmap> =
        object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 1024 / 8).toInt()) {
            override fun sizeOf(key: String, value: Bitmap) = value.byteCount / 1024
        }

    /** The bitmap [loadBitmapAsync] decoded for this file and size, if it is still cached. */
    @JvmStatic
    fun getCachedBitmap(path: String, size: Int): Bitmap? {
        val file = File(path)
        return if (file.exists()) bitmapCache.get("$path|$size|${file.lastModified()}") else null
    }

    /** Decodes [path] off the main thread at roughly [size] pixels per side (see [FileBitmapLoader]). */
    @Suppress("UNCHECKED_CAST")
    suspend fun loadBitmapAsync(path: String, size: Int): Bitmap? =
        withContext(Dispatchers.IO, FileBitmapLoader(path, size, null) as suspend CoroutineScope.() -> Bitmap?)
}
