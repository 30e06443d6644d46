package com.fentaza.chiami.ui;

import e.b_2;
import e.c_2;

/** Result callback for HomeContactsActivity; {@code kind} picks the handler. */
public final class HomeContactsCallback implements c_2 {
	public final int kind;

	public final HomeContactsActivity activity;

	public HomeContactsCallback(HomeContactsActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void f(Object result) {
		switch (kind) {
			case 0:
				HomeContactsActivity.onPermissionResult((HomeContactsActivity)this.activity, ((Boolean)result).booleanValue());
				break;
			default:
				HomeContactsActivity.onAddContactResult((HomeContactsActivity)this.activity, (b_2)result);
		}
	}
}
