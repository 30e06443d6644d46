/*
 * Checks that every warp preset bends a 33 by 33 grid of normalized node positions around one
 * fixed face while leaving the border nodes where they were. Each check builds a fresh identity
 * grid with flat() and lets one preset write into it through applyTo. It then reads single nodes
 * back with node() and measures them against landmark points with dist(). Each preset must change
 * the grid, keep all four edges fixed, and move the nodes near its landmark in the direction its
 * name says.
 */
package app.contacts

import android.graphics.PointF
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WarpPresetTest {
    /**
     * The assertions below measure against three points taken from this face: (0.4, 0.4) for the
     * eye check, (0.5, 0.5) for the centre and nose, and (0.5, 0.625) for the mouth.
     */
    private val face = FaceFeatures(true, 0.3f, 0.25f, 0.7f, 0.75f, PointF(0.4f, 0.4f), PointF(0.6f, 0.4f),
        PointF(0.5f, 0.5f), PointF(0.5f, 0.625f), 0.2f, PointF(0.35f, 0.55f), PointF(0.65f, 0.55f), 0f)

    /**
     * 2178 floats is 33 * 33 nodes times an interleaved x and y. Node (x, y) sits at index (y * 33
     * + x) * 2 and holds x / 32 and y / 32, so node (16, 16) rests at (0.5, 0.5).
     */
    private fun flat() = WarpGrid(FloatArray(2178).also { g ->
        for (y in 0 until 33) for (x in 0 until 33) { g[(y * 33 + x) * 2] = x / 32f; g[(y * 33 + x) * 2 + 1] = y / 32f }
    })
    private fun node(mesh: WarpGrid, x: Int, y: Int) = PointF(mesh.grid[(y * 33 + x) * 2], mesh.grid[(y * 33 + x) * 2 + 1])
    private fun dist(p: PointF, cx: Float, cy: Float) = Math.hypot((p.x - cx).toDouble(), (p.y - cy).toDouble()).toFloat()

    @Test
    fun everyPresetBendsTheFaceAndLeavesTheBorderInPlace() {
        for (preset in WarpPreset.entries) {
            val mesh = flat()
            preset.applyTo(mesh, face)
            assertFalse(preset.name, mesh.isIdentity)
            // As i runs from 0 to 32, the four pairs cover the top row, the bottom row, the left
            // column and the right column, and every one must still equal its resting position.
            for (i in 0 until 33) {
                for ((x, y) in listOf(i to 0, i to 32, 0 to i, 32 to i)) {
                    assertEquals(preset.name, PointF(x / 32f, y / 32f), node(mesh, x, y))
                }
            }
        }
    }

    @Test
    fun eachPresetMovesTheNodesNearItsLandmarkTheWayItsNameSays() {
        fun moved(preset: WarpPreset, x: Int, y: Int) = flat().also { preset.applyTo(it, face) }.let { node(it, x, y) }
        // Node (18, 16) sits 0.0625 right of the face centre (0.5, 0.5), which is also the nose.
        assertTrue(dist(moved(WarpPreset.BIG_HEAD, 18, 16), 0.5f, 0.5f) > 0.0625f)
        // Node (14, 13) rests at (0.4375, 0.40625), about 0.038 from (0.4, 0.4), and the eye
        // preset must push it further away from that point.
        assertTrue(dist(moved(WarpPreset.GIANT_EYES, 14, 13), 0.4f, 0.4f) > dist(PointF(14 / 32f, 13 / 32f), 0.4f, 0.4f))
        // Node (18, 20) rests at (0.5625, 0.625), exactly 0.0625 from the mouth point, so any pull
        // toward the mouth makes the distance smaller.
        assertTrue(dist(moved(WarpPreset.TINY_MOUTH, 18, 20), 0.5f, 0.625f) < 0.0625f)
        // Node (16, 17) rests at (0.5, 0.53125), straight below the nose point: its x must stay
        // exact and its y must grow.
        val nose = moved(WarpPreset.LONG_NOSE, 16, 17)
        assertEquals(0.5f, nose.x, 0f)
        assertTrue(nose.y > 17 / 32f)
        // The swirl keeps node (18, 16) at its 0.0625 distance from (0.5, 0.5), within 1e-5, but
        // turns it so its y passes 0.5, which puts it below the centre row.
        val swirled = moved(WarpPreset.SWIRL, 18, 16)
        assertEquals(0.0625f, dist(swirled, 0.5f, 0.5f), 1e-5f)
        assertTrue(swirled.y > 0.5f)
    }
}
