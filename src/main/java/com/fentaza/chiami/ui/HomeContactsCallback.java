/*
 * Receives activity results for the home contacts screen: kind 0 expects a Boolean permission
 * result and any other kind an ActivityResult from the add-contact flow, each forwarded with the
 * stored activity.
 */
package com.fentaza.chiami.ui;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/** Result callback for HomeContactsActivity; {@code kind} picks the handler. */
public final class HomeContactsCallback implements ActivityResultCallback<Object> {
	public final int kind;

	public final HomeContactsActivity activity;

	public HomeContactsCallback(HomeContactsActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onActivityResult(Object result) {
		switch (kind) {
			case 0:
				// Unboxing means a null or non-Boolean result throws here, before the handler
				// runs.
				HomeContactsActivity.onPermissionResult(this.activity, ((Boolean)result).booleanValue());
				break;
			default:
				HomeContactsActivity.onAddContactResult(this.activity, (ActivityResult)result);
		}
	}
}
