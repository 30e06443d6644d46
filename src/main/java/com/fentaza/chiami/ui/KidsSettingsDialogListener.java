/*
 * Handles a choice in the kids settings dialogs: kind 0 applies a chosen limit, kind 1 confirms a
 * reset and any other kind confirms disabling, each given the activity, the dialog and the pressed
 * index.
 */
package com.fentaza.chiami.ui;

import android.content.DialogInterface;

import app.contacts.KidsSafety;

/** Dialog click listener for KidsSettingsActivity; {@code kind} picks the handler. */
public final class KidsSettingsDialogListener implements DialogInterface.OnClickListener {
	public final int kind;
	public final KidsSettingsActivity activity;

	public KidsSettingsDialogListener(KidsSettingsActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	/**
	 * The options array is ignored and kind is always 0, so which index means which limit is set
	 * by KidsSafety.limitOptions, not by the array passed here.
	 */
	public KidsSettingsDialogListener(KidsSettingsActivity activity, int[] options) {
		this.kind = 0;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (kind) {
			case 0:
				// The pressed index is passed through unchecked; the handler pairs it with
				// KidsSafety.limitOptions.
				KidsSettingsActivity.onLimitChosen(activity, KidsSafety.limitOptions, dialog, which);
				break;
			case 1:
				KidsSettingsActivity.onResetConfirmed(activity, dialog, which);
				break;
			default:
				KidsSettingsActivity.onDisableConfirmed(activity, dialog, which);
		}
	}
}
