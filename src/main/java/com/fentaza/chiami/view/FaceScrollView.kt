package com.fentaza.chiami.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

/**
 * The scrolling wall of faces. Its content is taken as floors, each one screen (this view's
 * height) tall; [onScrollFloorsChanged] hears the floor at the top edge and the last floor
 * whenever either changes, by scrolling or by the content growing or shrinking.
 */
class FaceScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : NestedScrollView(context, attrs, defStyleAttr) {

    /** Called with (top floor, last floor), both counted from 0. */
    var onScrollFloorsChanged: ((Int, Int) -> Unit)? = null

    private var lastTop = -1
    private var lastBottom = -1

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        reportFloors()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // After the layout pass, so views the listener adds (the page dots) are measured.
        post(::reportFloors)
    }

    private fun reportFloors() {
        val floor = height
        if (floor <= 0) return
        val content = if (childCount > 0) getChildAt(0).height else 0
        val bottom = ((content - 1).coerceAtLeast(0)) / floor
        // The floor whose larger part is on screen counts as the top one; scrolled to the end, the last.
        val top = if (scrollY >= content - floor) bottom else (scrollY + floor / 2) / floor
        if (top == lastTop && bottom == lastBottom) return
        lastTop = top
        lastBottom = bottom
        onScrollFloorsChanged?.invoke(top, bottom)
    }
}
