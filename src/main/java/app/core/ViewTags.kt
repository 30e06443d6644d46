package app.core

import android.view.View
import androidx.core.view.allViews
import com.fentaza.chiami.R

// Walks the views and calls every listener held in each view's holder tag, newest first.
internal fun View.releasePendingTags() { allViews.forEach { child -> val holder = child.getTag(R.id.tag_debug_holder) as TagHolder? ?: TagHolder().also { child.setTag(R.id.tag_debug_holder, it) }; val pending = holder.pending; for (index in pending.lastIndex downTo 0) pending[index].release() } }

/** The release listeners a view holds under R.id.tag_debug_holder. */
internal class TagHolder {
    val pending = ArrayList<Listener>()

    fun interface Listener { fun release() }
}
