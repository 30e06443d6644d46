/*
 * Dispatches taps on the health settings screen to one of four handlers, check now, privacy,
 * enable and disable, by kind, handing each the stored activity and the clicked view.
 */
package com.fentaza.chiami.ui;

import android.view.View;

/** Click listener for HealthSettingsActivity; {@code kind} picks the handler. */
public final class HealthSettingsClickListener implements View.OnClickListener {
	public final int kind;
	public final HealthSettingsActivity activity;

	public HealthSettingsClickListener(HealthSettingsActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Kinds 0, 1 and 2 are exact; 3 and every other value fall through to onDisableClicked, so
		// an unexpected kind reaches disable rather than failing.
		switch (kind) {
			case 0:
				HealthSettingsActivity.onCheckNowClicked(activity, view);
				break;
			case 1:
				HealthSettingsActivity.onPrivacyClicked(activity, view);
				break;
			case 2:
				HealthSettingsActivity.onEnableClicked(activity, view);
				break;
			default:
				HealthSettingsActivity.onDisableClicked(activity, view);
		}
	}
}
