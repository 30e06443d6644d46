/*
 * Packs each no-argument SettingsActivity action behind a single Function0 type, so one class
 * serves every deferred setting callback. The int kind set at construction is the only thing that
 * selects the action, and it never changes afterwards.
 */
package com.fentaza.chiami.ui;

import kotlin.jvm.functions.Function0;

/**
 * Deferred call into SettingsActivity. invoke() runs one of twenty-two actions chosen by kind and
 * returns whatever that action returns.
 */
public final class SettingsValueSupplier implements Function0<Object> {
    public final SettingsActivity activity;
    /**
     * Index of the action: 0 maps to firstSettingAction, 1 to secondSettingAction, and so on up to
     * 20.
     */
    public final int kind;

    public SettingsValueSupplier(SettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return SettingsActivity.firstSettingAction(this.activity);
            case 1:
                return SettingsActivity.secondSettingAction(this.activity);
            case 2:
                return SettingsActivity.thirdSettingAction(this.activity);
            case 3:
                return SettingsActivity.fourthSettingAction(this.activity);
            case 4:
                return SettingsActivity.fifthSettingAction(this.activity);
            case 5:
                return SettingsActivity.sixthSettingAction(this.activity);
            case 6:
                return SettingsActivity.seventhSettingAction(this.activity);
            case 7:
                return SettingsActivity.eighthSettingAction(this.activity);
            case 8:
                return SettingsActivity.ninthSettingAction(this.activity);
            case 9:
                return SettingsActivity.tenthSettingAction(this.activity);
            case 10:
                return SettingsActivity.eleventhSettingAction(this.activity);
            case 11:
                return SettingsActivity.twelfthSettingAction(this.activity);
            case 12:
                return SettingsActivity.thirteenthSettingAction(this.activity);
            case 13:
                return SettingsActivity.fourteenthSettingAction(this.activity);
            case 14:
                return SettingsActivity.fifteenthSettingAction(this.activity);
            case 15:
                return SettingsActivity.sixteenthSettingAction(this.activity);
            case 16:
                return SettingsActivity.seventeenthSettingAction(this.activity);
            case 17:
                return SettingsActivity.eighteenthSettingAction(this.activity);
            case 18:
                return SettingsActivity.nineteenthSettingAction(this.activity);
            case 19:
                return SettingsActivity.twentiethSettingAction(this.activity);
            case 20:
                return SettingsActivity.twentyFirstSettingAction(this.activity);
            // Kind 21 and every value outside 0 to 20, negatives included, run
            // twentySecondSettingAction.
            default:
                return SettingsActivity.twentySecondSettingAction(this.activity);
        }
    }
}
