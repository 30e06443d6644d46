/*
 * Dialog button listener that BiometricPromptHelper can set as a biometric prompt's negative
 * button; kind 0 forwards the dialog and the pressed button index to PinActivity.
 */
package com.fentaza.chiami.ui;

import android.content.DialogInterface;

public final class PinDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public PinDialogClickListener(int kind) {
        this.kind = kind;
    }

    // Unused no-op handler
    private final void ignoreClick(DialogInterface dialog, int which) {}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                PinActivity.onBiometricNegativeClick(dialog, which);
                return;
        }
    }
}
