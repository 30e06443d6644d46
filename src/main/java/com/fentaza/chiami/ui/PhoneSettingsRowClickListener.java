/*
 * Click listener bound to one AndroidRow of PhoneSettingsActivity; kind 0 passes the row to the
 * row click handler and any other kind to its help handler.
 */
package com.fentaza.chiami.ui;

import android.view.View;

public final class PhoneSettingsRowClickListener implements View.OnClickListener {
    public final int kind;
    public final PhoneSettingsActivity activity;
    /**
     * Row whose click or help button this instance serves.
     */
    public final PhoneSettingsActivity.AndroidRow row;

    public PhoneSettingsRowClickListener(PhoneSettingsActivity activity, PhoneSettingsActivity.AndroidRow row, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.row = row;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                PhoneSettingsActivity.onAndroidRowClick(activity, row, view);
                return;
        }
        PhoneSettingsActivity.onAndroidRowHelpClick(activity, row, view);
    }
}
