/*
 * Dialog button listener for leaving FunnyFaceStudio: kind 0 calls saveOnLeave, and any other kind
 * calls onLeaveDiscard, both given the dialog and the pressed button index.
 */
package com.fentaza.chiami.ui;

import android.content.DialogInterface;

public final class FunnyFaceStudioDialogClickListener implements DialogInterface.OnClickListener {
    public final FunnyFaceStudio studio;
    public final int kind;

    public FunnyFaceStudioDialogClickListener(FunnyFaceStudio studio, int kind) {
        this.kind = kind;
        this.studio = studio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                FunnyFaceStudio.saveOnLeave(this.studio, dialog, which);
                return;
            // Every kind other than 0 discards.
            default:
                FunnyFaceStudio.onLeaveDiscard(this.studio, dialog, which);
                return;
        }
    }
}
