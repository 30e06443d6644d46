package com.fentaza.chiami.ui

/**
 * The action a phone-settings tile (app.contacts.SettingsTiles) runs on a tap, by its index
 * (7 to 29). What each index does comes with the phone-settings screen (issue 10).
 */
class TileActions(private val index: Int)
