package app.contacts

import android.graphics.Bitmap
import android.util.LruCache

/*
 * Size-bounded cache: kind 1 measures bitmap values in kilobytes,
 * any other kind counts entries.
 */
class BitmapCache(maxEntries: Int, kind: Int) :
    LruCache<String, Any>(maxEntries) {

    private val kind = kind

    /**
     * With kind 1, maxEntries becomes a budget in KB: a 200 KB bitmap counts 200, and one under 1
     * KB counts 0.
     */
    override fun sizeOf(key: String, value: Any): Int {
        return when (kind) {
            1 -> (value as Bitmap).byteCount / 1024
            else -> super.sizeOf(key, value)
        }
    }
}
