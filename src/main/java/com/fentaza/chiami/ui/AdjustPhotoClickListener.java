/*
 * Click listener for the two AdjustPhotoActivity buttons: kind 0 calls onCancelClick, and any
 * other kind calls onSaveClick, each with the stored activity and the tapped view.
 */
package com.fentaza.chiami.ui;

import android.view.View;

public final class AdjustPhotoClickListener implements View.OnClickListener {
    public final AdjustPhotoActivity activity;
    public final int kind;

    public AdjustPhotoClickListener(AdjustPhotoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                AdjustPhotoActivity.onCancelClick(this.activity, view);
                return;
            default:
                AdjustPhotoActivity.onSaveClick(this.activity, view);
                return;
        }
    }
}
