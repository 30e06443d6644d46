package app.core

import f.b_2
import f.c_2
import f.d_2

object MediaMime {
    /**
     * No else branch, so a new d_2 subtype stops this compiling until handled.
     */
    fun mimeTypeOf(input: d_2): String? = when (input) {
        is c_2 -> "image/*"
        is b_2 -> null
    }
}
