/*
 * Click listener for OwnerInfoEditActivity's buttons: kind picks one of seven handlers, for
 * leaving, taking, choosing or clearing a photo, choosing or clearing the Dob value, and saving.
 */
package com.fentaza.chiami.ui;

import android.view.View;

public final class OwnerInfoEditClickListener implements View.OnClickListener {
    public final int kind;
    public final OwnerInfoEditActivity activity;

    public OwnerInfoEditClickListener(OwnerInfoEditActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                OwnerInfoEditActivity.onLeaveClicked(activity, view);
                return;
            case 1:
                OwnerInfoEditActivity.onTakePhotoClicked(activity, view);
                return;
            case 2:
                OwnerInfoEditActivity.onChoosePhotoClicked(activity, view);
                return;
            case 3:
                OwnerInfoEditActivity.onClearPhotoClicked(activity, view);
                return;
            case 4:
                OwnerInfoEditActivity.onChooseDobClicked(activity, view);
                return;
            case 5:
                OwnerInfoEditActivity.onClearDobClicked(activity, view);
                return;
        }
        // Kind 6 and any other unlisted value save, so an out-of-range kind acts as the save
        // button rather than doing nothing.
        OwnerInfoEditActivity.onSaveClicked(activity, view);
    }
}
