package com.fentaza.chiami.ui;

import app.callback.a_2;

public final class SettingsFlagSupplier implements a_2 {
    public final SettingsActivity activity;
    public final boolean flag;
    public final int kind;

    /**
     * Argument order picks the action: (activity, flag) gives kind 1, the second toggle action.
     */
    public SettingsFlagSupplier(SettingsActivity activity, boolean flag) {
        this.kind = 1;
        this.activity = activity;
        this.flag = flag;
    }

    /**
     * (flag, activity) gives kind 0, the first toggle action. Swapping the arguments silently
     * swaps the behaviour.
     */
    public SettingsFlagSupplier(boolean flag, SettingsActivity activity) {
        this.kind = 0;
        this.flag = flag;
        this.activity = activity;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                return SettingsActivity.firstToggleAction(this.activity, this.flag);
            default:
                return SettingsActivity.secondToggleAction(this.activity, this.flag);
        }
    }
}
