package com.fentaza.chiami.ui

import android.app.WallpaperManager
import android.content.Context
import android.util.Log
import app.lock.LockScreenCard

/**
 * Keeps the owner card on the lock screen in step with the saved record: start puts the current
 * card there, stop takes it off. Both block, so callers run them off the main thread.
 */
object LockScreenKeepAlive {
    fun start(context: Context) = LockScreenCard.applyToLockScreen(context) { }

    fun stop(context: Context) {
        try {
            val manager = WallpaperManager.getInstance(context)
            if (manager.isWallpaperSupported && manager.isSetWallpaperAllowed) manager.clear(WallpaperManager.FLAG_LOCK)
        } catch (e: Exception) {
            Log.w("Chiami/LockScreenCard", "Could not clear the lock screen", e)
        }
    }
}
