// Stand-in: the phone's wallpaper service, for the lock-screen card. Robolectric 4.18.1's own
// WallpaperManager shadow needs an API 36 class that the SDK 35 runtime lacks, so this shadow
// (registered for every test and the start harness in src/test/resources/robolectric.properties)
// keeps what the app sets instead: the lock-screen bitmap, or that it was cleared.
package stubs

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Drawable
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(WallpaperManager::class)
class LockWallpaper {
    companion object {
        var allowed = true
        var system: Drawable? = null
        var lock: Bitmap? = null
        var cleared = false
    }

    @Implementation fun isWallpaperSupported() = true
    @Implementation fun isSetWallpaperAllowed() = allowed
    @Implementation fun getDrawable(): Drawable? = system

    @Implementation
    fun setBitmap(bitmap: Bitmap, hint: Rect?, backup: Boolean, which: Int): Int {
        if (which == WallpaperManager.FLAG_LOCK) lock = bitmap.copy(Bitmap.Config.ARGB_8888, false)
        return 1
    }

    @Implementation
    fun clear(which: Int) {
        cleared = which == WallpaperManager.FLAG_LOCK
    }
}
