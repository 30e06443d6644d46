/*
 * Sends a click on the health privacy screen to its accept handler for kind 0 or its decline
 * handler for any other kind, with the stored activity and the clicked view.
 */
package com.fentaza.chiami.ui;

import android.view.View;

/** Click listener for HealthPrivacyActivity; {@code kind} picks the handler. */
public final class HealthPrivacyClickListener implements View.OnClickListener {
	public final int kind;
	public final HealthPrivacyActivity activity;

	public HealthPrivacyClickListener(HealthPrivacyActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Any value other than 0, a negative kind included, is treated as decline.
		switch (kind) {
			case 0:
				HealthPrivacyActivity.onAcceptClicked(activity, view);
				break;
			default:
				HealthPrivacyActivity.onDeclineClicked(activity, view);
		}
	}
}
