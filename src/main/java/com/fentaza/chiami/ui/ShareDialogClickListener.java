/*
 * Handles a dialog button on the share screen by calling finishOnNegative for kind 0 or
 * finishOnButton for any other kind, forwarding the stored activity, the dialog and the pressed
 * button index.
 */
package com.fentaza.chiami.ui;

import android.content.DialogInterface;

/** Dialog click listener for ShareToChiamiActivity; {@code kind} picks the handler. */
public final class ShareDialogClickListener implements DialogInterface.OnClickListener {
	public final int kind;

	public final ShareToChiamiActivity activity;

	public ShareDialogClickListener(ShareToChiamiActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (kind) {
			case 0:
				// The button index is not checked here; the handler gets it as given.
				ShareToChiamiActivity.finishOnNegative(this.activity, dialog, which);
				break;
			default:
				ShareToChiamiActivity.finishOnButton(this.activity, dialog, which);
		}
	}
}
