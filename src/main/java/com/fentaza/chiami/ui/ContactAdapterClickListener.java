/*
 * Binds a contact row's click to its adapter: kind 0 hands the contact to onContactClicked and any
 * other kind to onCallClicked, along with the clicked view.
 */
package com.fentaza.chiami.ui;

import android.view.View;

import app.contacts.Contact;

/** Click listener for a ContactAdapter row; {@code kind} picks the handler. */
public final class ContactAdapterClickListener implements View.OnClickListener {
	public final int kind;

	public final ContactAdapter adapter;

	/**
	 * Set once in the constructor and never changed, so each contact needs its own listener
	 * instance.
	 */
	public final Contact contact;

	public ContactAdapterClickListener(ContactAdapter adapter, Contact contact, int kind) {
		this.kind = kind;
		this.adapter = adapter;
		this.contact = contact;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
			case 0:
				ContactAdapter.onContactClicked(this.adapter, this.contact, view);
				break;
			default:
				ContactAdapter.onCallClicked(this.adapter, this.contact, view);
		}
	}
}
