/*
 * Sends a click on the setup screen to the start handler for kind 0, the skip handler for kind 1
 * and the done handler for anything else, each given the stored activity and clicked view.
 */
package com.fentaza.chiami.ui;

import android.view.View;

/** Click listener for SetupActivity; {@code kind} picks the handler. */
public final class SetupClickListener implements View.OnClickListener {
	public final int kind;

	public final SetupActivity activity;

	public SetupClickListener(SetupActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// An out-of-range kind, even a negative one, counts as done.
		switch (kind) {
			case 0:
				SetupActivity.onStartClicked(activity, view);
				break;
			case 1:
				SetupActivity.onSkipClicked(activity, view);
				break;
			default:
				SetupActivity.onDoneClicked(activity, view);
		}
	}
}
