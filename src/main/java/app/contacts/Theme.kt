/*
 * Lists four face wall backgrounds. Each gives colour and drawable resource ids for its palette
 * and for a safety card's background, title, subtitle and icon. All four set enabled to true.
 */
package app.contacts

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.fentaza.chiami.R

/**
 * The face wall backgrounds. Colours here are resource ids; [enabled] is false for a background
 * that can no longer be picked.
 */
enum class Theme(
    val enabled: Boolean,
    @ColorRes val primary: Int,
    @ColorRes val accent: Int,
    @ColorRes val surface: Int,
    @DrawableRes val safetyBackground: Int,
    @ColorRes val safetyTitleColor: Int,
    @ColorRes val safetySubtitleColor: Int,
    @ColorRes val safetyIconColor: Int,
) {
    /**
     * SUNSET and PLAIN differ only in their three palette colours; their safety card resources
     * match.
     */
    SUNSET(true, R.color.sunset_primary, R.color.sunset_accent, R.color.sunset_surface,
        R.drawable.bg_safety_card, R.color.text_primary, R.color.text_gray, R.color.accent),
    PLAIN(true, R.color.plain_primary, R.color.plain_accent, R.color.plain_surface,
        R.drawable.bg_safety_card, R.color.text_primary, R.color.text_gray, R.color.accent),
    /**
     * Both kids backgrounds use the kids safety card with ink, dark gray and dark accent colours.
     */
    KIDS_PINK(true, R.color.kids_pink_primary, R.color.kids_pink_accent, R.color.kids_pink_surface,
        R.drawable.bg_safety_card_kids, R.color.ink, R.color.text_gray_dark, R.color.accent_dark),
    KIDS_BLUE(true, R.color.kids_blue_primary, R.color.kids_blue_accent, R.color.kids_blue_surface,
        R.drawable.bg_safety_card_kids, R.color.ink, R.color.text_gray_dark, R.color.accent_dark),
}
