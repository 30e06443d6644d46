package com.fentaza.chiami.view

/** One crayon stroke drawn on the photo. */
class FunnyStroke(
    /** The crayon kind. */
    val kind: CrayonKind,
    /** The ARGB color. */
    val color: Int,
    /** The brush width. */
    val width: Float,
    /** Stroke points. */
    val points: FloatArray,
    /** Sparkle positions. */
    val sparkles: FloatArray,
)
