/*
 * Window insets listener that forwards the view, the incoming insets and a stored int to the face
 * wall handler for kind 0 or the home contacts bottom-inset handler otherwise, returning whatever
 * insets that handler produces.
 */
package com.fentaza.chiami.ui;

import android.view.View;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class FaceWallInsetsListener implements OnApplyWindowInsetsListener {
    public final int kind;
    public final int value;

    public FaceWallInsetsListener(int value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        switch (kind) {
            case 0:
                return FaceWallActivity.applyInsets(value, view, insets);
        }
        return HomeContactsActivity.applyBottomInset(value, view, insets);
    }
}
