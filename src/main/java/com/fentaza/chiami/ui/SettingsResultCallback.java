package com.fentaza.chiami.ui;

import e.b_2;
import e.c_2;

/**
 * Result callback for SettingsActivity. f hands the result to one of eight handlers chosen by
 * kind.
 */
public final class SettingsResultCallback implements c_2 {
    public final SettingsActivity activity;
    public final int kind;

    public SettingsResultCallback(SettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void f(Object result) {
        // Every case casts the result to b_2, so any other type throws ClassCastException, while a
        // null result passes through the cast as null. Kinds beyond 6 go to the eighth handler.
        switch (this.kind) {
            case 0:
                SettingsActivity.onFirstResult(this.activity, (b_2) result);
                return;
            case 1:
                SettingsActivity.onSecondResult(this.activity, (b_2) result);
                return;
            case 2:
                SettingsActivity.onThirdResult(this.activity, (b_2) result);
                return;
            case 3:
                SettingsActivity.onFourthResult(this.activity, (b_2) result);
                return;
            case 4:
                SettingsActivity.onFifthResult(this.activity, (b_2) result);
                return;
            case 5:
                SettingsActivity.onSixthResult(this.activity, (b_2) result);
                return;
            case 6:
                SettingsActivity.onSeventhResult(this.activity, (b_2) result);
                return;
            default:
                SettingsActivity.onEighthResult(this.activity, (b_2) result);
                return;
        }
    }
}
