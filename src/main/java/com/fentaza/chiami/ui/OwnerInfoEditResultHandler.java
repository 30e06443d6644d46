/*
 * Result callback for OwnerInfoEditActivity: kind 0 takes the camera's Boolean outcome, 1 a
 * gallery Uri, and any other kind the ActivityResult of picking a number.
 */
package com.fentaza.chiami.ui;

import android.net.Uri;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class OwnerInfoEditResultHandler implements ActivityResultCallback<Object> {
    public final int kind;
    public final OwnerInfoEditActivity activity;

    public OwnerInfoEditResultHandler(OwnerInfoEditActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object it) {
        switch (kind) {
            case 0:
                // The Boolean is unboxed, so a null result throws NullPointerException; the Uri
                // cast below lets null through.
                boolean bl = (Boolean) it;
                OwnerInfoEditActivity.onCameraResult(activity, bl);
                return;
            case 1:
                OwnerInfoEditActivity.onGalleryResult(activity, (Uri) it);
                return;
        }
        OwnerInfoEditActivity.onPickNumberResult(activity, (ActivityResult) it);
    }
}
