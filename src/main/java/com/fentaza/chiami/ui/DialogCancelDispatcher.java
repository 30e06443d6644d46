/*
 * Reacts to a dialog being cancelled by passing the stored target and the dialog to a handler:
 * kinds 0 and 1 go to ShareToChiamiActivity, and every other kind to FaceFlow.
 */
package com.fentaza.chiami.ui;

import android.content.DialogInterface;

/** Dialog cancel listener; {@code kind} picks the handler for the captured target. */
public final class DialogCancelDispatcher implements DialogInterface.OnCancelListener {
	public final int kind;

	/**
	 * Untyped, so a target that does not match its kind's class fails with ClassCastException only
	 * when the cancel event arrives, not at construction.
	 */
	public final Object target;

	public DialogCancelDispatcher(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		switch (kind) {
			case 0:
				ShareToChiamiActivity.dismissAndClose((ShareToChiamiActivity)this.target, dialog);
				break;
			case 1:
				ShareToChiamiActivity.closeOnCancel((ShareToChiamiActivity)this.target, dialog);
				break;
			default:
				FaceFlow.onPhotoDialogDismissed((FaceFlow)this.target, dialog);
		}
	}
}
