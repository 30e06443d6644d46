package com.fentaza.chiami.ui;

import e.b_2;
import e.c_2;

/** Result callback for SubscribeActivity; {@code kind} picks the handler. */
public final class SubscribeCallback implements c_2 {
	public final int kind;

	public final SubscribeActivity activity;

	public SubscribeCallback(SubscribeActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void f(Object result) {
		switch (kind) {
			case 0:
				SubscribeActivity.onPurchaseResult((SubscribeActivity)this.activity, (b_2)result);
				break;
			default:
				SubscribeActivity.onSignInResult((SubscribeActivity)this.activity, (b_2)result);
		}
	}
}
