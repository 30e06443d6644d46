/*
 * Dialog button listener for a face option prompt: it keeps the activity and the Face in question,
 * and kind 0 sends the press to the positive handler, any other kind to the negative one.
 */
package com.fentaza.chiami.ui;

import android.content.DialogInterface;
import app.contacts.Face;

public final class FaceWallDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final FaceWallActivity activity;
    public final Face state;

    public FaceWallDialogClickListener(FaceWallActivity activity, Face state, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                FaceWallActivity.onFaceOptionPositive(activity, state, dialog, which);
                return;
        }
        FaceWallActivity.onFaceOptionNegative(activity, state, dialog, which);
    }
}
