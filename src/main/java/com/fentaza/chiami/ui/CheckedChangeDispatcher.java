/*
 * Routes a switch toggle to the settings screen that built the listener, passing the button and
 * its new checked state through unchanged.
 */
package com.fentaza.chiami.ui;

import android.widget.CompoundButton;

/** Checked-change listener; {@code kind} picks the settings activity handler. */
public final class CheckedChangeDispatcher
	implements CompoundButton.OnCheckedChangeListener {
	public final int kind;
	/**
	 * Typed as BaseActivity but cast by kind when a toggle arrives, so it must be a
	 * KidsSettingsActivity for kind 0 and a PhoneSettingsActivity otherwise, or the first toggle
	 * throws ClassCastException.
	 */
	public final BaseActivity activity;

	public CheckedChangeDispatcher(BaseActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
		switch (kind) {
			case 0:
				KidsSettingsActivity.onSwitchToggled((KidsSettingsActivity)this.activity, compoundButton, z);
				break;
			default:
				PhoneSettingsActivity.onSwitchToggled((PhoneSettingsActivity)this.activity, compoundButton, z);
		}
	}
}
