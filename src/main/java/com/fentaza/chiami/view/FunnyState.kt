package com.fentaza.chiami.view

import android.graphics.Bitmap
import app.contacts.FunnyItem
import app.contacts.MagicFilter
import app.contacts.WarpGrid

/** A photo together with the edits drawn and placed on it. */
data class FunnyState(
    val source: Bitmap,
    val sourceIsReal: Boolean,
    val mesh: WarpGrid,
    val magic: MagicFilter,
    val strokes: List<FunnyStroke>,
    val items: List<FunnyItem>,
) {
    /** True when the real photo is shown without any edit on it. */
    val isPlainPhoto: Boolean
        get() = sourceIsReal &&
            magic == MagicFilter.NONE &&
            strokes.isEmpty() &&
            items.isEmpty() &&
            mesh.isIdentity
}
