/*
 * Sticker settings in which the id, url and kind may each be null.
 */
package app.contacts

data class StickerItemConfig(
    val id: String?,
    val url: String?,
    val kind: String?,
)
