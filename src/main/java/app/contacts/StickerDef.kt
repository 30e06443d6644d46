package app.contacts

import androidx.annotation.DrawableRes

/**
 * A built-in sticker: its id, its drawable, its shelf and where it is first placed on the face
 * (centre x and y, and width, all as fractions of the picture).
 */
data class StickerDef(
    val id: String,
    @DrawableRes val nameRes: Int,
    val kind: StickerKind,
    val x: Float = 0.5f,
    val y: Float = 0.5f,
    val scale: Float = 0.4f,
)
