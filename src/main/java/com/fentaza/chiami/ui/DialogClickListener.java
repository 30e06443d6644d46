/*
 * Dialog button listener that forwards the dialog and the pressed button index, which, to one of
 * five handlers chosen by kind. Target is an Object cast per case, so its type must match kind or
 * the click throws ClassCastException.
 */
package com.fentaza.chiami.ui;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                // Kind 0 expects an AndroidHelpActivity.ShownTopic as target, not the activity
                // itself.
                AndroidHelpActivity.onTopicDialogClick((AndroidHelpActivity.ShownTopic) this.target, dialog, which);
                return;
            case 1:
                FaceFlow.onDialogClick((FaceFlow) this.target, dialog, which);
                return;
            case 2:
                FaceMethodActivity.onDialogClick((FaceMethodActivity) this.target, dialog, which);
                return;
            case 3:
                OwnerInfoEditActivity.onLeaveConfirmed((OwnerInfoEditActivity) this.target, dialog, which);
                return;
            // Kind 4 and any other unlisted value reach SubscribeActivity here.
            default:
                SubscribeActivity.onDialogClick((SubscribeActivity) this.target, dialog, which);
                return;
        }
    }
}
