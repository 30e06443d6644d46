/*
 * Deferred action for PhoneSettingsActivity: invoke() runs one of ten open-settings methods picked
 * by kind and returns its result, so the step happens only when the function is called.
 */
package com.fentaza.chiami.ui;

import kotlin.jvm.functions.Function0;

public final class PhoneSettingsValueSupplier implements Function0<Object> {
    public final int kind;
    /**
     * Passed to whichever method kind selects.
     */
    public final PhoneSettingsActivity activity;

    public PhoneSettingsValueSupplier(PhoneSettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 to 8 cover contacts through accessibility; 9 and every other value, negative
        // ones included, run the Wi-Fi settings method.
        switch (kind) {
            case 0:
                return PhoneSettingsActivity.openContactsSettings(activity);
            case 1:
                return PhoneSettingsActivity.openCallSettings(activity);
            case 2:
                return PhoneSettingsActivity.openSoundSettings(activity);
            case 3:
                return PhoneSettingsActivity.openDisplaySettings(activity);
            case 4:
                return PhoneSettingsActivity.openAppSettings(activity);
            case 5:
                return PhoneSettingsActivity.openBatterySettings(activity);
            case 6:
                return PhoneSettingsActivity.openLocationSettings(activity);
            case 7:
                return PhoneSettingsActivity.openNotificationSettings(activity);
            case 8:
                return PhoneSettingsActivity.openAccessibilitySettings(activity);
        }
        return PhoneSettingsActivity.openWifiSettings(activity);
    }
}
