/*
 * Result callback for SetupActivity launchers, whose result type differs per kind. Kind 0 expects
 * an ActivityResult, kind 1 a Uri, and the remaining kinds a Boolean that is unboxed before the
 * call. The kind must match the contract of the launcher the callback is registered with.
 */
package com.fentaza.chiami.ui;

import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class SetupResultCallback implements ActivityResultCallback<Object> {
    public final SetupActivity activity;
    public final int kind;

    public SetupResultCallback(SetupActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        // A wrong result type throws ClassCastException. For kinds 2 and up, a null result fails
        // when it is unboxed, with NullPointerException.
        switch (this.kind) {
            case 0:
                SetupActivity.onActivityResultReceived(this.activity, (ActivityResult) result);
                return;
            case 1:
                SetupActivity.onUriPicked(this.activity, (Uri) result);
                return;
            case 2:
                // Unboxing means a null Boolean throws here before the handler runs, while a null
                // Uri in kind 1 reaches the handler as null.
                SetupActivity.onFirstBooleanResult(this.activity, ((Boolean) result).booleanValue());
                return;
            case 3:
                SetupActivity.onSecondBooleanResult(this.activity, ((Boolean) result).booleanValue());
                return;
            default:
                // Kind 4 and every other unlisted value take the third boolean handler.
                SetupActivity.onThirdBooleanResult(this.activity, ((Boolean) result).booleanValue());
                return;
        }
    }
}
