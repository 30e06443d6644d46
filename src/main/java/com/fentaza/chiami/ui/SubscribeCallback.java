/*
 * Receives an ActivityResult on the subscription screen and passes it with the stored activity to
 * the purchase handler for kind 0 or the sign-in handler for any other kind.
 */
package com.fentaza.chiami.ui;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/** Result callback for SubscribeActivity; {@code kind} picks the handler. */
public final class SubscribeCallback implements ActivityResultCallback<Object> {
	public final int kind;

	public final SubscribeActivity activity;

	public SubscribeCallback(SubscribeActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onActivityResult(Object result) {
		switch (kind) {
			case 0:
				// The field is already a SubscribeActivity, so only the result cast can fail,
				// throwing ClassCastException for any result that is not an ActivityResult.
				SubscribeActivity.onPurchaseResult((SubscribeActivity)this.activity, (ActivityResult)result);
				break;
			default:
				SubscribeActivity.onSignInResult((SubscribeActivity)this.activity, (ActivityResult)result);
		}
	}
}
