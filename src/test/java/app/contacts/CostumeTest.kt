/*
 * Places costume stickers on one fixed face and checks each item's position, width and rotation,
 * then that every costume maps to a built-in sticker and back. The expected numbers are in
 * proportion to the fixture: glasses at the midpoint between the eyes, 2.2 times the eye distance
 * (0.44); the patch over the first eye, at 0.9 times it (0.18).
 */
package app.contacts

import android.graphics.PointF
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CostumeTest {
    // Eyes 0.2 apart, face box 0.4 wide, turned by 10 degrees.
    private val face = FaceFeatures(true, 0.3f, 0.2f, 0.7f, 0.8f, PointF(0.4f, 0.4f), PointF(0.6f, 0.4f),
        PointF(0.5f, 0.5f), PointF(0.5f, 0.6f), 0.2f, PointF(0.35f, 0.55f), PointF(0.65f, 0.55f), 10f)

    /**
     * Position and width are compared to within 1e-5; the rotation must match the face's 10
     * degrees exactly.
     */
    private fun assertItem(x: Float, y: Float, w: Float, item: FunnyItem) {
        assertEquals(x, item.x, 1e-5f)
        assertEquals(y, item.y, 1e-5f)
        assertEquals(w, item.w, 1e-5f)
        assertEquals(10f, item.rot, 0f)
    }

    @Test
    fun costumesSitOnTheirLandmarksAndTurnWithTheFace() {
        val glasses = Costume.GLASSES.toItem(face, 0.5f)
        assertEquals("b:ff_glasses" to Costume.GLASSES, glasses.id to glasses.costume)
        assertItem(0.5f, 0.4f, 0.44f, glasses)
        assertItem(0.5f, 0.55f, 0.28f, Costume.MOUSTACHE.toItem(face, 0.5f))
        assertItem(0.5f, 0.5f, 0.12f, Costume.CLOWN_NOSE.toItem(face, 1f))
        assertItem(0.4f, 0.4f, 0.18f, Costume.PIRATE_PATCH.toItem(face, 1f))
    }

    @Test
    fun hatsSitAboveTheHeadByTheirStickersHeight() {
        // A hat's centre is lifted above the face-box top 0.2 by its width times the given height
        // ratio times a costume factor: for the crown, 0.2 − 0.32 × 0.5 × 0.35 = 0.144.
        assertItem(0.5f, 0.2f - 0.32f * 0.5f * 0.35f, 0.32f, Costume.CROWN.toItem(face, 0.5f))
        assertItem(0.5f, 0.2f - 0.36f * 1.2f * 0.4f, 0.36f, Costume.BUNNY_EARS.toItem(face, 1.2f))
    }

    @Test
    fun eachCostumeIsABuiltInStickerFoundByItsId() {
        // Every costume's asset id has to be a STICKER in the library, and find must give that
        // costume back.
        for (costume in Costume.entries) {
            assertEquals(StickerKind.STICKER, StickerLibrary.STICKERS_BY_ID.getValue(costume.asset).kind)
            assertEquals(costume, Costume.find(costume.asset))
        }
        // A sticker that is not a costume, and null, both give null.
        assertNull(Costume.find("b:star"))
        assertNull(Costume.find(null))
    }
}
