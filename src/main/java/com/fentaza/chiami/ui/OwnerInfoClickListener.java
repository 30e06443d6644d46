/*
 * Click listener for OwnerInfoActivity: kind 0 runs the edit handler, 1 the back handler, and any
 * other value the call handler, each given the activity and the clicked view.
 */
package com.fentaza.chiami.ui;

import android.view.View;

public final class OwnerInfoClickListener implements View.OnClickListener {
    public final int kind;
    public final OwnerInfoActivity activity;

    public OwnerInfoClickListener(OwnerInfoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                OwnerInfoActivity.onEditClicked(activity, view);
                return;
            case 1:
                OwnerInfoActivity.onBackClicked(activity, view);
                return;
        }
        OwnerInfoActivity.onCallClicked(activity, view);
    }
}
