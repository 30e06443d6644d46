/*
 * Radio group listener for PhoneSettingsActivity: kind 0 forwards a change to the ring mode
 * handler and any other kind to the text size handler, passing the group and the newly checked
 * button id.
 */
package com.fentaza.chiami.ui;

import android.widget.RadioGroup;

public final class PhoneSettingsCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final int kind;
    public final PhoneSettingsActivity activity;

    public PhoneSettingsCheckedListener(PhoneSettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (kind) {
            case 0:
                PhoneSettingsActivity.onRingModeChanged(activity, group, checkedId);
                return;
        }
        PhoneSettingsActivity.onTextSizeChanged(activity, group, checkedId);
    }
}
