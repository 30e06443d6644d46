package app.contacts

/** A sticker placed on a face look: centre x and y and width, as fractions of the picture. */
data class PlacedSticker(val id: String, val x: Float, val y: Float, val scale: Float)
