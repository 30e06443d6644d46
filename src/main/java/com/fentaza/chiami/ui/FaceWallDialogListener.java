/*
 * Dialog button listener for face wall confirmations; kind selects the choose-face, leave or
 * contacts-needed handler, each given the activity, the dialog and the pressed button index.
 */
package com.fentaza.chiami.ui;

import android.content.DialogInterface;

public final class FaceWallDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final FaceWallActivity activity;

    public FaceWallDialogListener(FaceWallActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                FaceWallActivity.onChooseFaceConfirmed(activity, dialog, which);
                return;
            case 1:
                FaceWallActivity.onLeaveConfirmed(activity, dialog, which);
                return;
        }
        // Kind 2 and any other unlisted value end here.
        FaceWallActivity.onContactsNeededConfirmed(activity, dialog, which);
    }
}
