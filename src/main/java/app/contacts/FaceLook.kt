/*
 * A data class holding a face's frame colour, shape and width, its decor, an optional replacement,
 * placed stickers and an optional path.
 */
package app.contacts

// How a contact's face is framed and decorated.
data class FaceLook(
    val frameColor: Int,
    val frameShape: FrameShape,
    val frameWidthDp: Int,
    val decor: Decor,
    val replacement: String?,
    val stickers: List<PlacedSticker>,
    val funnyPath: String?,
) {
    companion object {
        /**
         * Shared starting look: square frame, colour 0, width -1, no decor, no stickers, null
         * replacement and path.
         */
        val DEFAULT = FaceLook(
            frameColor = 0,
            frameShape = FrameShape.SQUARE,
            frameWidthDp = -1,
            decor = Decor.NONE,
            replacement = null,
            stickers = emptyList(), funnyPath = null,
        )
    }
}
