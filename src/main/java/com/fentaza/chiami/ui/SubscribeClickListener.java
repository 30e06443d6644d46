/*
 * Maps taps on the subscription screen to the monthly, yearly, lifetime, restore and close
 * handlers for kinds 0 to 4, each handed the stored activity and clicked view.
 */
package com.fentaza.chiami.ui;

import android.view.View;

/** Click listener for SubscribeActivity; {@code kind} picks the handler. */
public final class SubscribeClickListener implements View.OnClickListener {
	public final int kind;
	public final SubscribeActivity activity;

	public SubscribeClickListener(SubscribeActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Only 0 to 3 are matched; 4 and any other value reach onCloseClicked rather than a
		// purchase handler.
		switch (kind) {
			case 0:
				SubscribeActivity.onMonthlyClicked(activity, view);
				break;
			case 1:
				SubscribeActivity.onYearlyClicked(activity, view);
				break;
			case 2:
				SubscribeActivity.onLifetimeClicked(activity, view);
				break;
			case 3:
				SubscribeActivity.onRestoreClicked(activity, view);
				break;
			default:
				SubscribeActivity.onCloseClicked(activity, view);
		}
	}
}
