/*
 * Maps a phone-settings tile index to the Android settings intents to try, in order, usually a
 * specific screen first and a broader one as fallback. invoke lets a TileActions object serve as a
 * generic action by casting its argument to Context. tileIntents gives the same list for either
 * TileActions or SettingsIntents.
 */
package com.fentaza.chiami.ui

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.contacts.SettingsIntents

/**
 * The action a phone-settings tile (app.contacts.SettingsTiles) runs on a tap, by its index
 * (7 to 29): like app.contacts.SettingsIntents, given a Context it gives the Android settings
 * screens to try, in order.
 */
class TileActions(private val index: Int) : (Any?) -> Any? {
    /**
     * The argument must be a Context; anything else makes the cast throw.
     */
    override fun invoke(arg: Any?): Any? = intents(arg as Context)

    fun intents(ctx: Context): List<Intent> {
        // A package URI for this app, used by the screens that open on one app.
        val own = Uri.fromParts("package", ctx.packageName, null)
        val names = when (index) {
            7 -> listOf(Settings.ACTION_HOME_SETTINGS)
            8 -> listOf(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, Settings.ACTION_SECURITY_SETTINGS)
            9, 20 -> listOf(Settings.ACTION_DISPLAY_SETTINGS)
            10 -> listOf(Settings.ACTION_SECURITY_SETTINGS)
            11 -> listOf(Settings.ACTION_INTERNAL_STORAGE_SETTINGS)
            12 -> listOf(Settings.ACTION_DATE_SETTINGS)
            // These indices return at once because their intent needs the package data; indices
            // 13, 15 and 17 all open this app's details screen.
            13, 15, 17 -> return listOf(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, own))
            14, 25 -> listOf(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
            // The first intent targets this app's write-settings page, and the second opens the
            // general list without a package.
            16 -> return listOf(Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, own), Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS))
            18 -> listOf(Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_WIRELESS_SETTINGS)
            19 -> listOf(Settings.ACTION_USAGE_ACCESS_SETTINGS)
            21 -> listOf(Settings.ACTION_ACCESSIBILITY_SETTINGS)
            // Indices 22, 23 and 26 use action strings written out in full, each with a broader
            // settings screen as fallback.
            22 -> listOf("android.settings.TEXT_READING_SETTINGS", Settings.ACTION_DISPLAY_SETTINGS)
            23 -> listOf("android.settings.DARK_THEME_SETTINGS", Settings.ACTION_DISPLAY_SETTINGS)
            24 -> listOf(Settings.ACTION_SOUND_SETTINGS)
            26 -> listOf("android.settings.ZEN_MODE_SETTINGS", Settings.ACTION_SOUND_SETTINGS)
            27 -> listOf(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, Settings.ACTION_WIRELESS_SETTINGS)
            28 -> listOf(Settings.ACTION_DATA_USAGE_SETTINGS, Settings.ACTION_WIRELESS_SETTINGS)
            29 -> listOf(Settings.ACTION_DATA_ROAMING_SETTINGS, Settings.ACTION_WIRELESS_SETTINGS)
            else -> listOf(Settings.ACTION_SETTINGS)
        }
        // The named cases carry no data, so each action string becomes a plain Intent.
        return names.map { Intent(it) }
    }
}

/** The Android screens a tile's action (a TileActions or SettingsIntents) tries, in order; null for any other. */
internal fun tileIntents(action: Any?, ctx: Context): List<Intent>? = when (action) {
    is TileActions -> action.intents(ctx)
    is SettingsIntents -> action.intents(ctx)
    else -> null
}
