/*
 * Passes a click, together with the two text fields, the activity, the link category and the
 * dialog it captured, to UtilitiesActivity.saveNewLink; there is no kind switch, so each instance
 * always makes the same call.
 */
package com.fentaza.chiami.ui;

import android.view.View;
import android.widget.EditText;

import app.contacts.LinkCategory;
import androidx.appcompat.app.AlertDialog;

/** Forwards a click to UtilitiesActivity.saveNewLink(...). */
public final class UtilitiesClickListener implements View.OnClickListener {
	public final EditText nameField;
	public final UtilitiesActivity activity;
	public final EditText valueField;
	public final LinkCategory category;
	public final AlertDialog owner;

	public UtilitiesClickListener(EditText nameField, EditText valueField,
		UtilitiesActivity activity, AlertDialog owner,
		LinkCategory category) {
		this.nameField = nameField;
		this.activity = activity;
		this.valueField = valueField;
		this.category = category;
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		// Argument order differs from the constructor's: the activity sits between the two fields
		// and the category comes before the dialog, so both lists must be kept matched to
		// saveNewLink's signature.
		UtilitiesActivity.saveNewLink(this.nameField, this.activity,
			this.valueField, this.category, this.owner, view);
	}
}
