package com.fentaza.chiami.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.List;

/** Captures (dialog, items, extra) and delegates to either AppPicker.onItemClick
 *  or Groups.showItemClick based on {@code kind}. */
public final class AppItemClickListener implements AdapterView.OnItemClickListener {
	public final int kind;

	public final AlertDialog owner;
	public final List items;
	/**
	 * Holds a Function1 for kind 0 and a Context for kind 1. Each typed constructor sets the kind that
	 * matches what it stores here.
	 */
	public final Object extra;

	public AppItemClickListener(AlertDialog owner, List items, Context extra) {
		this.kind = 1;
		this.owner = owner;
		this.items = items;
		this.extra = extra;
	}

	/**
	 * The overloads differ by their second parameter's type, Function1 here and List in the other, so
	 * the argument types pick the kind.
	 */
	public AppItemClickListener(AlertDialog owner, Function1<AppPicker.PhoneApp, Unit> extra, List items) {
		this.kind = 0;
		this.owner = owner;
		this.extra = extra;
		this.items = items;
	}

	@Override
	public final void onItemClick(AdapterView adapterView, View view, int i, long l) {
		// Any kind other than 0 is treated as kind 1 and casts extra to Context.
		switch (kind) {
			case 0:
				AppPicker.onItemClick(
					this.owner,
					(Function1<AppPicker.PhoneApp, Unit>)this.extra,
					this.items,
					adapterView,
					view,
					i,
					l);
				break;
			default:
				Groups.showItemClick(
					this.owner,
					this.items,
					(Context)this.extra,
					adapterView,
					view,
					i,
					l);
				break;
		}
	}
}
