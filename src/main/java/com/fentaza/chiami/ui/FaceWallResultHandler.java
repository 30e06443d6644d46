/*
 * Result callback for face wall launchers: kind picks the handler, and the Object result is cast
 * to ActivityResult for activity launches or unboxed to Boolean for the two permission requests.
 */
package com.fentaza.chiami.ui;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class FaceWallResultHandler implements ActivityResultCallback<Object> {
    public final int kind;
    public final FaceWallActivity activity;

    public FaceWallResultHandler(FaceWallActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object it) {
        switch (kind) {
            case 0:
                FaceWallActivity.onAddFaceResult(activity, (ActivityResult) it);
                return;
            case 1:
                // Unboxing needs a non-null Boolean; a null result would throw
                // NullPointerException here.
                boolean bl = (Boolean) it;
                FaceWallActivity.onContactsPermissionResult(activity, bl);
                return;
            case 2:
                FaceWallActivity.onEditFaceResult(activity, (ActivityResult) it);
                return;
            case 3:
                FaceWallActivity.onSettingsResult(activity, (ActivityResult) it);
                return;
            case 4:
                FaceWallActivity.onPinResult(activity, (ActivityResult) it);
                return;
            case 5:
                FaceWallActivity.onPickContactResult(activity, (ActivityResult) it);
                return;
        }
        // Kind 6 and any unlisted value treat the result as the call permission Boolean, so a
        // launcher returning an ActivityResult must not use those kinds.
        boolean bl = (Boolean) it;
        FaceWallActivity.onCallPermissionResult(activity, bl);
    }
}
