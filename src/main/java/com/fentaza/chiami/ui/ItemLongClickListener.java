package com.fentaza.chiami.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

/** Item long-click listener; {@code kind} picks BinSelector or Groups as the handler. */
public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	public final int kind;

	public final List items;
	/**
	 * For kind 0 this must also be an AppCompatActivity, and items must be an ArrayList, or the casts in that
	 * branch throw.
	 */
	public final Context context;
	public final AlertDialog owner;

	public ItemLongClickListener(List items, Context context, AlertDialog owner, int kind) {
		this.kind = kind;
		this.items = items;
		this.context = context;
		this.owner = owner;
	}

	@Override
	public final boolean onItemLongClick(AdapterView adapterView, View view, int i, long l) {
		switch (kind) {
			case 0:
				return BinSelector.onRowLongClick(
					(java.util.ArrayList)this.items,
					(AppCompatActivity)this.context,
					this.owner,
					adapterView,
					view,
					i,
					l);
			default:
				Context ctx = this.context;

				return Groups.showItemLongClick(
					this.owner,
					this.items,
					ctx,
					adapterView,
					view,
					i,
					l);
		}
	}
}
