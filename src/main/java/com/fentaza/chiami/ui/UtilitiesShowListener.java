package com.fentaza.chiami.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import app.contacts.LinkCategory;
import androidx.appcompat.app.AlertDialog;

/** Forwards the dialog's show event to UtilitiesActivity.setupAddDialog(...). */
public final class UtilitiesShowListener implements DialogInterface.OnShowListener {
	public final AlertDialog config;
	public final EditText nameField;
	public final UtilitiesActivity activity;
	public final EditText valueField;
	public final LinkCategory settings;

	/**
	 * The constructor takes its arguments in a different order from setupAddDialog. onShow
	 * reorders them, so change both signatures together.
	 */
	public UtilitiesShowListener(EditText nameField, EditText valueField,
		UtilitiesActivity activity, AlertDialog config,
		LinkCategory settings) {
		this.config = config;
		this.nameField = nameField;
		this.activity = activity;
		this.valueField = valueField;
		this.settings = settings;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		UtilitiesActivity.setupAddDialog(this.config,
			this.nameField, this.activity, this.valueField,
			this.settings, dialog);
	}
}
