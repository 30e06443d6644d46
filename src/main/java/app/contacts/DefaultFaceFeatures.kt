package app.contacts

import android.graphics.PointF

/**
 * Where a face usually sits in a centred portrait, as fractions of the picture, for when no face
 * is found (found = false). The positions match where the built-in stickers are first placed.
 */
fun defaultFaceFeatures(): FaceFeatures = FaceFeatures(
    false, 0.2f, 0.15f, 0.8f, 0.85f,
    PointF(0.38f, 0.42f), PointF(0.62f, 0.42f),
    PointF(0.5f, 0.55f), PointF(0.5f, 0.68f), 0.22f,
    PointF(0.32f, 0.6f), PointF(0.68f, 0.6f),
    0f,
)
