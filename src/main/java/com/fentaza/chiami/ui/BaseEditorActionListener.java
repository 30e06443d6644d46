/*
 * Editor-action listener for two screens: kind 0 routes keyboard actions to the face wall search
 * and anything else to the PIN entry, returning that handler's answer on whether the action was
 * consumed.
 */
package com.fentaza.chiami.ui;

import android.view.KeyEvent;
import android.widget.TextView;

public final class BaseEditorActionListener implements TextView.OnEditorActionListener {
    public final int kind;
    public final BaseActivity activity;

    public BaseEditorActionListener(BaseActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (kind) {
            case 0:
                return FaceWallActivity.onSearchKeyboardAction((FaceWallActivity) activity, v, actionId, event);
        }
        return PinActivity.onPinEditorAction((PinActivity) activity, v, actionId, event);
    }
}
