/*
 * Turns a kind number into one of seven KidsSettingsActivity actions, the limit, PIN, bedtime and
 * apps dialogs, resetting limits, and disabling or enabling kids mode, run on the stored activity
 * each time invoke is called and returning that action's result.
 */
package com.fentaza.chiami.ui;

import kotlin.jvm.functions.Function0;

/** Callback that forwards invoke() to a KidsSettingsActivity static, chosen by {@code kind}. */
public final class KidsSettingsSupplier implements Function0<Object> {
	public final int kind;

	public final KidsSettingsActivity activity;

	public KidsSettingsSupplier(KidsSettingsActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final Object invoke() {
		// Kinds 0 to 5 are exact; 6 and any other value, negatives included, call enableKidsMode.
		switch (kind) {
			case 0:
				return KidsSettingsActivity.showLimitDialog(this.activity);
			case 1:
				return KidsSettingsActivity.showPinDialog(this.activity);
			case 2:
				return KidsSettingsActivity.showBedtimeDialog(this.activity);
			case 3:
				return KidsSettingsActivity.showAppsDialog(this.activity);
			case 4:
				return KidsSettingsActivity.resetLimits(this.activity);
			case 5:
				return KidsSettingsActivity.disableKidsMode(this.activity);
			default:
				return KidsSettingsActivity.enableKidsMode(this.activity);
		}
	}
}
