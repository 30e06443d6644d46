package app.core

import android.view.View
import com.fentaza.chiami.R

// Walks the views and calls every listener held in each view's holder tag, newest first.
internal fun View.assertNoPendingTags() { viewWalk(this).forEach { child -> val holder = child.getTag(R.id.tag_debug_holder) as TagHolder? ?: TagHolder().also { child.setTag(R.id.tag_debug_holder, it) }; val pending = holder.pending; for (index in pending.lastIndex downTo 0) pending[index].release() } }
