package com.fentaza.chiami.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.core.content.edit

/**
 * The screen saver's settings, kept in prefs `chiami_settings`: whether the home screen raises it
 * when idle (`screen_saver`, on unless turned off) and what it shows (`screen_saver_kind`).
 */
object ScreenSaver {
    /** What the screen saver shows: the large clock, a photo slideshow, or shifting colours. */
    enum class Kind { CLOCK, PHOTOS, NATURE }

    private fun prefs(ctx: Context) =
        ctx.applicationContext.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)

    fun enabled(ctx: Context): Boolean = prefs(ctx).getBoolean("screen_saver", true)

    fun kind(ctx: Context): Kind =
        prefs(ctx).getString("screen_saver_kind", null)
            ?.let { runCatching { Kind.valueOf(it) }.getOrNull() }
            ?: Kind.CLOCK

    /** The screen may stay lit while the phone charges, or while half the battery or more is left. */
    fun batteryAllowsScreenOn(ctx: Context): Boolean {
        val battery = ctx.applicationContext.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            ?: return false
        if (battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0) return true
        val level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        return level >= 0 && scale > 0 && level * 100 / scale >= 50
    }

    /** A choice in the kind dialog: store the chosen kind, close the dialog, then [onDone]. */
    @JvmStatic
    fun onKindChosen(ctx: Context, kinds: Array<Kind>, onDone: () -> Unit, dialog: DialogInterface, which: Int) {
        prefs(ctx).edit { putString("screen_saver_kind", kinds[which].name) }
        dialog.dismiss()
        onDone()
    }
}
