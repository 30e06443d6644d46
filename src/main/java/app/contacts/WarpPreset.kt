package app.contacts

/** The mirror presets of the funny-face studio: each bends the mesh around the face's landmarks. */
enum class WarpPreset {
    BIG_HEAD, GIANT_EYES, TINY_MOUTH, LONG_NOSE, CHUBBY_CHEEKS, SWIRL;

    /** Bends [mesh] in place around [features]. */
    fun applyTo(mesh: WarpGrid, features: FaceFeatures) {
        val eyes = features.eyeDistance()
        val centerX = (features.left + features.right) / 2f
        val centerY = (features.top + features.bottom) / 2f
        val faceSize = maxOf(features.right - features.left, features.bottom - features.top, eyes * 2f)
        when (this) {
            BIG_HEAD -> mesh.pushAwayFromPoint(centerX, centerY, faceSize * 0.9f, 0.6f)
            GIANT_EYES -> {
                mesh.pushAwayFromPoint(features.eyeA.x, features.eyeA.y, eyes * 0.6f, 0.9f)
                mesh.pushAwayFromPoint(features.eyeB.x, features.eyeB.y, eyes * 0.6f, 0.9f)
            }
            TINY_MOUTH -> mesh.pushAwayFromPoint(features.mouth.x, features.mouth.y,
                maxOf(features.mouthWidth, eyes * 0.5f) * 1.2f, -0.6f)
            LONG_NOSE -> mesh.applyBrush(features.nose.x, features.nose.y, 0f, eyes * 0.35f, eyes * 0.7f)
            CHUBBY_CHEEKS -> {
                mesh.pushAwayFromPoint(features.cheekA.x, features.cheekA.y, eyes * 0.7f, 0.7f)
                mesh.pushAwayFromPoint(features.cheekB.x, features.cheekB.y, eyes * 0.7f, 0.7f)
            }
            SWIRL -> swirl(mesh.grid, centerX, centerY, faceSize * 0.7f, 1.6f)
        }
    }

    /**
     * Turns the inner nodes around a point by up to [maxAngle] radians at the centre, fading to
     * nothing at [radius]; the border nodes stay put like in the other warps.
     */
    private fun swirl(grid: FloatArray, cx: Float, cy: Float, radius: Float, maxAngle: Float) {
        if (radius <= 0f) return
        for (y in 1 until 32) {
            for (x in 1 until 32) {
                val i = (y * 33 + x) * 2
                val dx = grid[i] - cx
                val dy = grid[i + 1] - cy
                val dist = Math.hypot(dx.toDouble(), dy.toDouble()).toFloat()
                if (dist >= radius) continue
                val t = 1f - dist / radius
                val a = maxAngle * t * t
                val cos = Math.cos(a.toDouble()).toFloat()
                val sin = Math.sin(a.toDouble()).toFloat()
                grid[i] = cx + dx * cos - dy * sin
                grid[i + 1] = cy + dx * sin + dy * cos
            }
        }
    }
}
