package app.core2

import android.graphics.Bitmap
import android.util.LruCache
import java.util.concurrent.ConcurrentHashMap

/** Downloaded icons by URL, and the URLs whose download failed (see [RemoteBitmapLoader]). */
object SharedCaches {

    @JvmField
    val cache = LruCache<String, Bitmap>(64)

    @JvmField
    val pendingKeys: MutableSet<String> = ConcurrentHashMap.newKeySet()
}
