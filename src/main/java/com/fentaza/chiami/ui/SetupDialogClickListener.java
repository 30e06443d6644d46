/*
 * Dialog button listener for SetupActivity that forwards the dialog and pressed button index to
 * one of four handlers chosen by kind. Each kind stands for a separate dialog's click handling.
 */
package com.fentaza.chiami.ui;

import android.content.DialogInterface;

public final class SetupDialogClickListener implements DialogInterface.OnClickListener {
    public final SetupActivity activity;
    public final int kind;

    public SetupDialogClickListener(SetupActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                SetupActivity.onFirstDialogClick(this.activity, dialog, which);
                return;
            case 1:
                SetupActivity.onSecondDialogClick(this.activity, dialog, which);
                return;
            case 2:
                SetupActivity.onThirdDialogClick(this.activity, dialog, which);
                return;
            // Kind 3 and every other unlisted value reach onFourthDialogClick.
            default:
                SetupActivity.onFourthDialogClick(this.activity, dialog, which);
                return;
        }
    }
}
