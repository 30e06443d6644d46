/*
 * Click listener for FindMeActivity: kind 0 calls onSendClick, kind 1 onShareClick, and any other
 * value onMapClick, each with the stored activity and the tapped view.
 */
package com.fentaza.chiami.ui;

import android.view.View;

public final class FindMeClickListener implements View.OnClickListener {
    public final FindMeActivity activity;
    public final int kind;

    public FindMeClickListener(FindMeActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                FindMeActivity.onSendClick(this.activity, view);
                return;
            case 1:
                FindMeActivity.onShareClick(this.activity, view);
                return;
            // Catches kind 2 and every other unlisted value.
            default:
                FindMeActivity.onMapClick(this.activity, view);
                return;
        }
    }
}
