package app.contacts

/**
 * The costumes of the funny-face studio. Each wears one built-in sticker ([asset]) and is put on
 * the face from its landmarks.
 */
enum class Costume(val asset: String) {
    GLASSES("b:ff_glasses"),
    MOUSTACHE("b:ff_moustache"),
    CLOWN_NOSE("b:ff_clown_nose"),
    CROWN("b:ff_crown"),
    BUNNY_EARS("b:ff_bunny_ears"),
    PIRATE_PATCH("b:ff_pirate_patch");

    /**
     * The costume placed on [features]: centre and width as fractions of the picture, turned with
     * the face. [aspect] is the sticker's height over its width, used to sit hats on top of the
     * head.
     */
    fun toItem(features: FaceFeatures, aspect: Float): FunnyItem {
        val eyes = features.eyeDistance()
        val faceWidth = (features.right - features.left).coerceAtLeast(eyes * 2f)
        val midX = (features.eyeA.x + features.eyeB.x) / 2f
        val midY = (features.eyeA.y + features.eyeB.y) / 2f
        val (x, y, w) = when (this) {
            GLASSES -> Triple(midX, midY, eyes * 2.2f)
            MOUSTACHE -> {
                val w = maxOf(features.mouthWidth * 1.4f, eyes * 1.3f)
                Triple(features.mouth.x, (features.nose.y + features.mouth.y) / 2f, w)
            }
            CLOWN_NOSE -> Triple(features.nose.x, features.nose.y, eyes * 0.6f)
            CROWN -> {
                val w = faceWidth * 0.8f
                Triple(midX, features.top - w * aspect * 0.35f, w)
            }
            BUNNY_EARS -> {
                val w = faceWidth * 0.9f
                Triple(midX, features.top - w * aspect * 0.4f, w)
            }
            PIRATE_PATCH -> Triple(features.eyeA.x, features.eyeA.y, eyes * 0.9f)
        }
        return FunnyItem(asset, x, y, w, features.angle, this)
    }

    companion object {
        /** The costume whose sticker is [id], or null. */
        fun find(id: String?): Costume? = entries.firstOrNull { it.asset == id }
    }
}
