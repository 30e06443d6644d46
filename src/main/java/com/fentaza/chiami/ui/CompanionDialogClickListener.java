/*
 * Bridges a dialog button press to one of two KidsSettingsActivity statics, handing each the
 * stored activity, the stored callback, the dialog and the pressed button index.
 */
package com.fentaza.chiami.ui;

import android.app.Activity;
import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Captures an Activity and a callback; delegates onClick to one of two
 *  KidsSettingsActivity.Companion methods, chosen by {@code kind}. */
public final class CompanionDialogClickListener implements DialogInterface.OnClickListener {
	public final int kind;

	public final Activity activity;
	/**
	 * Never invoked here; it is passed on untouched, so the KidsSettingsActivity handler decides
	 * whether and when it runs.
	 */
	public final Function0<Unit> callback;

	public CompanionDialogClickListener(Activity activity, Function0<Unit> callback, int kind) {
		this.kind = kind;
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Only kind 0 reaches onConfirm; every other value, negatives included, goes to onDismiss.
		switch (kind) {
			case 0:
				KidsSettingsActivity.onConfirm(
					this.activity,
					this.callback,
					dialog,
					which);
				break;
			default:
				KidsSettingsActivity.onDismiss(
					this.activity,
					this.callback,
					dialog,
					which);
		}
	}
}
