package com.fentaza.chiami.ui;

import app.contacts.UtilityLink;
import kotlin.jvm.functions.Function0;

/** Callback capturing an activity and a link; invoke() forwards to a UtilitiesActivity static chosen by {@code kind}. */
public final class UtilitiesSupplier implements Function0<Object> {
	public final int kind;

	public final UtilitiesActivity activity;
	public final UtilityLink state;

	public UtilitiesSupplier(UtilitiesActivity activity, UtilityLink state, int kind) {
		this.kind = kind;
		this.activity = activity;
		this.state = state;
	}

	@Override
	public final Object invoke() {
		// 0 opens the link and 1 shows its menu. 2 and any other value ask to remove it, all using
		// the same captured link.
		switch (kind) {
			case 0:
				return UtilitiesActivity.openLinkSecure(this.activity, this.state);
			case 1:
				return UtilitiesActivity.showLinkMenu(this.activity, this.state);
			default:
				UtilityLink state = this.state;

				return UtilitiesActivity.askRemoveLink(this.activity, state);
		}
	}
}
