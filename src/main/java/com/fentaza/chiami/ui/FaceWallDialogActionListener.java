package com.fentaza.chiami.ui;

import android.content.DialogInterface;
import app.callback.a_2;

/**
 * Dialog listener that passes the stored source on. Kind 0 goes to FaceWallActivity, and any other
 * kind goes to PhotoEnhancer.
 */
public final class FaceWallDialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final a_2 source;

    public FaceWallDialogActionListener(a_2 source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                FaceWallActivity.onNoticeOkClicked((a_2) source, (DialogInterface) dialog, (int) which);
                return;
        }
        PhotoEnhancer.onUseNewClick((a_2) source, (DialogInterface) dialog, (int) which);
    }
}
