package app.core

import android.view.View
import com.fentaza.chiami.R

internal fun View.setViewTag(tag: TagData) {
    // Replaces any value already held under this key.
    setTag(R.id.tag_debug_data, tag)
}

/** Any value kept on a view for debugging. */
internal typealias TagData = Any
