/*
 * Holds a SettingsActivity and a boolean and, on invoke(), hands the flag to one of two toggle
 * actions. Which action runs is fixed by which constructor built the object.
 */
package com.fentaza.chiami.ui;

import kotlin.jvm.functions.Function0;

public final class SettingsFlagSupplier implements Function0<Object> {
    public final SettingsActivity activity;
    public final boolean flag;
    public final int kind;

    /**
     * Activity-first argument order sets kind 1, so invoke() calls secondToggleAction.
     */
    public SettingsFlagSupplier(SettingsActivity activity, boolean flag) {
        this.kind = 1;
        this.activity = activity;
        this.flag = flag;
    }

    /**
     * Flag-first argument order sets kind 0, so invoke() calls firstToggleAction. Swapping the
     * arguments at a call site silently switches the action.
     */
    public SettingsFlagSupplier(boolean flag, SettingsActivity activity) {
        this.kind = 0;
        this.flag = flag;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return SettingsActivity.firstToggleAction(this.activity, this.flag);
            default:
                return SettingsActivity.secondToggleAction(this.activity, this.flag);
        }
    }
}
