package com.fentaza.chiami.ui;

import kotlin.jvm.functions.Function0;

/** Captures an activity and a URL string; invoke() forwards to one of two
 *  UtilitiesActivity statics, chosen by {@code kind}. */
public final class UtilitiesStringSupplier implements Function0<Object> {
	public final int kind;

	public final UtilitiesActivity activity;
	public final String text;

	public UtilitiesStringSupplier(UtilitiesActivity activity, String text, int kind) {
		this.kind = kind;
		this.activity = activity;
		this.text = text;
	}

	@Override
	public final Object invoke() {
		// 0 passes the captured text to openSecureUrl. Every other value shows the website menu
		// for the same text.
		switch (kind) {
			case 0:
				return UtilitiesActivity.openSecureUrl(
					this.activity, this.text);
			default:
				return UtilitiesActivity.showWebsiteMenu(
					this.activity, this.text);
		}
	}
}
