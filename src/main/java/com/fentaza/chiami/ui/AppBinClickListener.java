/*
 * Click listener for AppBinActivity: kind 0 sends the tap to onAddClick and every other kind to
 * onBackClick, passing the stored activity and the clicked view.
 */
package com.fentaza.chiami.ui;

import android.view.View;

public final class AppBinClickListener implements View.OnClickListener {
    public final AppBinActivity activity;
    public final int kind;

    public AppBinClickListener(AppBinActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                AppBinActivity.onAddClick(this.activity, view);
                return;
            default:
                AppBinActivity.onBackClick(this.activity, view);
                return;
        }
    }
}
