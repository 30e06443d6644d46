/*
 * Routes a click on the home contacts screen to the close handler for kind 0 and the add-contact
 * handler for any other kind, with the stored activity and clicked view.
 */
package com.fentaza.chiami.ui;

import android.view.View;

/** Click listener for HomeContactsActivity; {@code kind} picks the handler. */
public final class HomeContactsClickListener implements View.OnClickListener {
	public final int kind;
	public final HomeContactsActivity activity;

	public HomeContactsClickListener(HomeContactsActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
			case 0:
				HomeContactsActivity.onCloseClicked(activity, view);
				break;
			default:
				// Reached by every kind except 0, negative values included.
				HomeContactsActivity.onAddContactClicked(activity, view);
		}
	}
}
