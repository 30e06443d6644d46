/*
 * Click listener for ScreenSaverActivity: kind 0 handles a tap on the screen and any other value
 * the close button, each handler given the activity and the clicked view.
 */
package com.fentaza.chiami.ui;

import android.view.View;

public final class ScreenSaverClickListener implements View.OnClickListener {
    public final int kind;
    public final ScreenSaverActivity activity;

    public ScreenSaverClickListener(ScreenSaverActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                ScreenSaverActivity.onScreenTapped(activity, v);
                return;
        }
        ScreenSaverActivity.onCloseClicked(activity, v);
    }
}
