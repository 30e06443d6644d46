package com.fentaza.chiami.ui;

import android.view.View;
import L.v_2;
import L.w0_2;

/**
 * Insets listener carrying one int. Kind 0 applies it through FaceWallActivity, and any other kind
 * applies it as a bottom inset for HomeContactsActivity.
 */
public final class FaceWallInsetsListener implements v_2 {
    public final int kind;
    public final int value;

    public FaceWallInsetsListener(int value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final w0_2 a(View view, w0_2 insets) {
        switch (kind) {
            case 0:
                return FaceWallActivity.applyInsets((int) value, (View) view, (w0_2) insets);
        }
        return HomeContactsActivity.applyBottomInset((int) value, (View) view, (w0_2) insets);
    }
}
