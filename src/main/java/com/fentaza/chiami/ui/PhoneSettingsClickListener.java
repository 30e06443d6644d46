/*
 * Click listener for PhoneSettingsActivity: kind 0 runs the back handler, 1 the open-all-settings
 * handler, and any other value the help handler, each with the activity and the view.
 */
package com.fentaza.chiami.ui;

import android.view.View;

public final class PhoneSettingsClickListener implements View.OnClickListener {
    public final int kind;
    public final PhoneSettingsActivity activity;

    public PhoneSettingsClickListener(PhoneSettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                PhoneSettingsActivity.onBackClicked(activity, view);
                return;
            case 1:
                PhoneSettingsActivity.onOpenAllSettingsClicked(activity, view);
                return;
        }
        PhoneSettingsActivity.onHelpClicked(activity, view);
    }
}
