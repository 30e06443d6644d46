package app.contacts

import androidx.annotation.StringRes

/**
 * One tile of the phone-settings screen: its key, title and description, its guide texts, an
 * optional extra action, the action a tap runs, and its flags.
 */
class SettingsTile(
    val key: String,
    @StringRes val titleRes: Int,
    @StringRes val descRes: Int,
    val resources: TileResources?,
    val extraAction: Any?,
    val mainAction: Any,
    val flags: Int,
)
