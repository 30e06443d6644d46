/*
 * Dialog button listener for SettingsActivity that forwards the dialog and pressed button index to
 * one of five handlers chosen by kind. Each instance is bound to one dialog role, so a single
 * dialog with several buttons can share one listener and tell them apart by which.
 */
package com.fentaza.chiami.ui;

import android.content.DialogInterface;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final int kind;

    public SettingsDialogClickListener(SettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                SettingsActivity.onFirstDialogClick(this.activity, dialog, which);
                return;
            case 1:
                SettingsActivity.onSecondDialogClick(this.activity, dialog, which);
                return;
            case 2:
                SettingsActivity.onThirdDialogClick(this.activity, dialog, which);
                return;
            case 3:
                SettingsActivity.onFourthDialogClick(this.activity, dialog, which);
                return;
            // Kind 4 and every other unlisted value go to onFifthDialogClick.
            default:
                SettingsActivity.onFifthDialogClick(this.activity, dialog, which);
                return;
        }
    }
}
