/*
 * Click listener for PinActivity's two buttons: kind 0 confirms and any other value cancels, each
 * handler receiving the activity and the clicked view.
 */
package com.fentaza.chiami.ui;

import android.view.View;

public final class PinClickListener implements View.OnClickListener {
    public final int kind;
    public final PinActivity activity;

    public PinClickListener(PinActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                PinActivity.onConfirmClicked(activity, view);
                return;
        }
        PinActivity.onCancelClicked(activity, view);
    }
}
