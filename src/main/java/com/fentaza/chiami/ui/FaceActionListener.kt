package com.fentaza.chiami.ui

import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.contacts.Face

/**
 * Shared listener: as a long-click handler it passes the view to one of the
 * manage-faces adapter handlers, picked by [kind]; as a result callback it
 * passes the result on to the phone settings screen.
 */
class FaceActionListener(
    @JvmField val owner: Any?,
    @JvmField val kind: Int,
    @JvmField val item: Any?,
) : View.OnLongClickListener, ActivityResultCallback<ActivityResult> {

    /**
     * Only KIND_MANAGE routes to onRowLongClick; any other kind goes to onFaceLongClick. Both cast
     * owner and item, so other types throw ClassCastException.
     */
    override fun onLongClick(v: View): Boolean = when (kind) {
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

    /** Owner and item are passed on as they were given. */
    override fun onActivityResult(result: ActivityResult) {
        result.let {
            PhoneSettingsActivity.handleResult(
                owner,
                item,
                result,
            )
        }
    }

    private companion object {
        private const val KIND_MANAGE = 0
    }
}
