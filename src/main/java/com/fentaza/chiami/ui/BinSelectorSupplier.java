package com.fentaza.chiami.ui;

import h.m_2;
import app.callback.a_2;

/** Captures an activity and forwards a() to the matching BinSelector static. */
public final class BinSelectorSupplier implements a_2 {
	public final int kind;

	public final m_2 source;

	public BinSelectorSupplier(m_2 source, int kind) {
		this.kind = kind;
		this.source = source;
	}

	@Override
	public final Object a() {
		// Kinds 0 to 4 open the fixed bins in the order below. 5, and any larger or negative
		// value, opens the new-bin dialog.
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
