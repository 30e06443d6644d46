/*
 * Maps an integer kind to one of six BinSelector opening actions and runs it on the stored
 * activity each time invoke is called, returning whatever that handler returns.
 */
package com.fentaza.chiami.ui;

import androidx.appcompat.app.AppCompatActivity;
import kotlin.jvm.functions.Function0;

/** Captures an activity and forwards invoke() to the matching BinSelector static. */
public final class BinSelectorSupplier implements Function0<Object> {
	public final int kind;

	public final AppCompatActivity source;

	public BinSelectorSupplier(AppCompatActivity source, int kind) {
		this.kind = kind;
		this.source = source;
	}

	@Override
	public final Object invoke() {
		// Kinds 0 to 4 are matched exactly; 5, any larger value and any negative value all fall
		// through to openNewBinDialog.
		switch (kind) {
			case 0:
				return BinSelector.openFavourites(this.source);
			case 1:
				return BinSelector.openUtilities(this.source);
			case 2:
				return BinSelector.openChiamiApps(this.source);
			case 3:
				return BinSelector.openGames(this.source);
			case 4:
				return BinSelector.openLinks(this.source);
			default:
				return BinSelector.openNewBinDialog(this.source);
		}
	}
}
