/*
 * Holds the add-link dialog, its two fields, the activity and the category until the dialog is
 * shown, then hands them with the shown dialog to UtilitiesActivity.setupAddDialog.
 */
package com.fentaza.chiami.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import app.contacts.LinkCategory;
import androidx.appcompat.app.AlertDialog;

/** Forwards the dialog's show event to UtilitiesActivity.setupAddDialog(...). */
public final class UtilitiesShowListener implements DialogInterface.OnShowListener {
	/**
	 * Passed as setupAddDialog's first argument, separately from the DialogInterface that onShow
	 * receives; this code does not check that the two are the same dialog.
	 */
	public final AlertDialog addDialog;
	public final EditText nameField;
	public final UtilitiesActivity activity;
	public final EditText valueField;
	public final LinkCategory category;

	public UtilitiesShowListener(EditText nameField, EditText valueField,
		UtilitiesActivity activity, AlertDialog addDialog,
		LinkCategory category) {
		this.addDialog = addDialog;
		this.nameField = nameField;
		this.activity = activity;
		this.valueField = valueField;
		this.category = category;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		// Order here, dialog, name field, activity, value field and category, differs from the
		// constructor's, so the two must be kept matched by hand.
		UtilitiesActivity.setupAddDialog(this.addDialog,
			this.nameField, this.activity, this.valueField,
			this.category, dialog);
	}
}
