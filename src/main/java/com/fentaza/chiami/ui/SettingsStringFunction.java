/*
 * Function1 that receives text and hands it to one of two SettingsActivity handlers: kind 0 uses
 * onFirstTextEntered, any other kind onSecondTextEntered.
 */
package com.fentaza.chiami.ui;

import kotlin.jvm.functions.Function1;

public final class SettingsStringFunction implements Function1<Object, Object> {
    public final SettingsActivity activity;
    public final int kind;

    public SettingsStringFunction(SettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.kind) {
            case 0:
                // The cast lets null through but throws ClassCastException for any non-String
                // argument.
                return SettingsActivity.onFirstTextEntered(this.activity, (String) arg);
            default:
                return SettingsActivity.onSecondTextEntered(this.activity, (String) arg);
        }
    }
}
