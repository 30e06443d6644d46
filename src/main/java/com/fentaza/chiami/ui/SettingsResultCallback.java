package com.fentaza.chiami.ui;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Result callback for SettingsActivity. onActivityResult hands the result to one of nine handlers chosen by
 * kind.
 */
public final class SettingsResultCallback implements ActivityResultCallback<Object> {
    public final SettingsActivity activity;
    public final int kind;

    public SettingsResultCallback(SettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        // Every case casts the result to ActivityResult, so any other type throws ClassCastException, while a
        // null result passes through the cast as null. Kinds beyond 7 go to the ninth handler.
        switch (this.kind) {
            case 0:
                SettingsActivity.onFirstResult(this.activity, (ActivityResult) result);
                return;
            case 1:
                SettingsActivity.onSecondResult(this.activity, (ActivityResult) result);
                return;
            case 2:
                SettingsActivity.onThirdResult(this.activity, (ActivityResult) result);
                return;
            case 3:
                SettingsActivity.onFourthResult(this.activity, (ActivityResult) result);
                return;
            case 4:
                SettingsActivity.onFifthResult(this.activity, (ActivityResult) result);
                return;
            case 5:
                SettingsActivity.onSixthResult(this.activity, (ActivityResult) result);
                return;
            case 6:
                SettingsActivity.onSeventhResult(this.activity, (ActivityResult) result);
                return;
            case 7:
                SettingsActivity.onEighthResult(this.activity, (ActivityResult) result);
                return;
            default:
                SettingsActivity.onNinthResult(this.activity, (ActivityResult) result);
                return;
        }
    }
}
