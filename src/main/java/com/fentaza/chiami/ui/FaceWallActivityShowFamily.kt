package com.fentaza.chiami.ui

import app.core2.BitmapCache
import com.fentaza.chiami.view.CircleFaceView

/**
 * Loads the bitmap at [path] in size 300 and shows it in [view] once it
 * is ready.
 */
internal suspend fun loadFamilyFace(path: String, view: CircleFaceView) {
    val bitmap = BitmapCache.loadBitmapAsync(path, 300)
    // A null bitmap leaves the view's current face in place.
    if (bitmap != null) view.faceBitmap = bitmap
}
