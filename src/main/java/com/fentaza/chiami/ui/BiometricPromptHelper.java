/*
 * Thin static wrappers around framework calls: building a BiometricPrompt for an activity,
 * attaching a negative button that runs on the given executor, and making a ringtone loop.
 */
package com.fentaza.chiami.ui;

import android.app.Activity;
import android.hardware.biometrics.BiometricPrompt;
import android.media.Ringtone;

import java.util.concurrent.Executor;

public abstract class BiometricPromptHelper {
    public static BiometricPrompt.Builder newBuilder(Activity activity) {
        return new BiometricPrompt.Builder(activity);
    }

    /**
     * The listener is called on the given executor when the negative button is pressed.
     */
    public static void setNegativeButton(BiometricPrompt.Builder builder, String text, Executor executor, PinDialogClickListener pinDialogClickListener) {
        builder.setNegativeButton(text, executor, pinDialogClickListener);
    }

    public static void enableLooping(Ringtone ringtone) {
        ringtone.setLooping(true);
    }
}
