package com.fentaza.chiami.ui

import M.r_2
import android.view.View
import c.n_2
import app.contacts.Face
import e.b_2
import e.c_2
import kotlin.jvm.internal.o_2

/**
 * Shared listener: as a long-click handler it passes the view to one of the
 * manage-faces adapter handlers, picked by [kind]; as a result callback it
 * passes the result on to the phone settings screen.
 */
class FaceActionListener(
    @JvmField val owner: Any?,
    @JvmField val kind: Int,
    @JvmField val item: Any?,
) : r_2, c_2 {

    /**
     * Only KIND_MANAGE routes to onRowLongClick; any other kind goes to onFaceLongClick. Both cast
     * owner and item, so other types throw ClassCastException.
     */
    override fun d(v: View): Boolean = when (kind) {
        KIND_MANAGE -> ManageFacesActivity.ManageAdapter.onRowLongClick(
            owner as ManageFacesActivity,
            item as Face,
            v,
        )
        else -> ManageFacesActivity.ManageAdapter.onFaceLongClick(
            owner as ManageFacesActivity,
            item as Face,
            v,
        )
    }

    /**
     * The casts of result, owner and item throw ClassCastException if the listener was built with
     * other types.
     */
    override fun f(result: Any?) {
        (result as b_2).let {
            PhoneSettingsActivity.handleResult(
                owner as o_2,
                item as n_2,
                result,
            )
        }
    }

    private companion object {
        private const val KIND_MANAGE = 0
    }
}
