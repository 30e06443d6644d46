/*
 * Click listener for FunnyFaceStudio buttons: kind 0 leave, 1 undo, 2 real photo, and any other
 * value save, each called with the stored studio and the tapped view.
 */
package com.fentaza.chiami.ui;

import android.view.View;

public final class FunnyFaceStudioClickListener implements View.OnClickListener {
    public final FunnyFaceStudio studio;
    public final int kind;

    public FunnyFaceStudioClickListener(FunnyFaceStudio studio, int kind) {
        this.kind = kind;
        this.studio = studio;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                FunnyFaceStudio.onLeaveClick(this.studio, view);
                return;
            case 1:
                FunnyFaceStudio.onUndoClick(this.studio, view);
                return;
            case 2:
                FunnyFaceStudio.onRealPhotoClick(this.studio, view);
                return;
            // Any kind outside 0 to 2 saves, so a mistyped kind triggers onSaveClick.
            default:
                FunnyFaceStudio.onSaveClick(this.studio, view);
                return;
        }
    }
}
