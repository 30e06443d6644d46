/*
 * Dialog button listener that passes the stored Function0, the dialog and the pressed button index
 * to the face wall notice handler for kind 0 or to the PhotoEnhancer handler for any other kind.
 */
package com.fentaza.chiami.ui;

import android.content.DialogInterface;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FaceWallDialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Function0<Unit> source;

    public FaceWallDialogActionListener(Function0<Unit> source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                FaceWallActivity.onNoticeOkClicked(source, dialog, which);
                return;
        }
        PhotoEnhancer.onUseNewClick(source, dialog, which);
    }
}
