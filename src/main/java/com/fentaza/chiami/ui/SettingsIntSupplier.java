/*
 * Holds an int value and an Object target and, on invoke(), passes the value to a crayon colour
 * handler on FunnyFaceStudio for kind 0 or a number handler on SettingsActivity for any other
 * kind.
 */
package com.fentaza.chiami.ui;

import kotlin.jvm.functions.Function0;

public final class SettingsIntSupplier implements Function0<Object> {
    public final int kind;
    /**
     * Cast per kind: a FunnyFaceStudio for kind 0, a SettingsActivity otherwise.
     */
    public final Object target;
    public final int value;

    public SettingsIntSupplier(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return FunnyFaceStudio.onCrayonColourChosen((FunnyFaceStudio) this.target, this.value);
            default:
                return SettingsActivity.onNumberChosen((SettingsActivity) this.target, this.value);
        }
    }
}
