package com.fentaza.chiami.ui;

import android.view.View;
import android.widget.Button;

import app.contacts.FreeFentaZa;
import app.contacts.Mode;
import app.contacts.ReachMethod;
import app.databinding.InputFormViews;
import androidx.appcompat.app.AlertDialog;

/** Captures up to three values and delegates onClick to the static handler chosen by {@code kind}. */
public final class ActionClickListener implements View.OnClickListener {
	public final int kind;

	/**
	 * The slot types change per kind whatever their names. For kind 3, owner is InputFormViews,
	 * extra an AlertDialog and button a LinksActivity.
	 */
	public final Object owner;
	public final Object extra;
	public final Object button;

	/**
	 * Kind 2 only. It stores the invite text in extra and the Button it belongs to in button.
	 */
	public ActionClickListener(InviteActivity owner, String extra, Button button) {
		this.kind = 2;
		this.owner = owner;
		this.extra = extra;
		this.button = button;
	}

	/**
	 * This constructor takes button before extra. Kinds 0, 1 and 3 are built only here, with
	 * values matching their branch's casts.
	 */
	public ActionClickListener(Object owner, Object button, Object extra, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.button = button;
		this.extra = extra;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
			case 0:
				FreeFentaZa freeFentaZa = (FreeFentaZa)this.button;
				String string = (String)this.extra;
				ChiamiAppsActivity.onAppClicked((ChiamiAppsActivity)this.owner,
					freeFentaZa, string, view);
				break;
			case 1:
				Mode mode = (Mode)this.button;
				ReachMethod reachMethod = (ReachMethod)this.extra;
				FaceMethodActivity.onModeClicked((FaceMethodActivity)this.owner,
					mode, reachMethod, view);
				break;
			case 2:
				String string3 = (String)this.extra;
				Button button = (Button)this.button;
				InviteActivity.onInviteClicked((InviteActivity)this.owner,
					string3, button, view);
				break;
			default:
				AlertDialog dialog = (AlertDialog)this.extra;
				LinksActivity linksActivity = (LinksActivity)this.button;

				LinksActivity.onSaveLinkClicked(
					(InputFormViews)this.owner,
					linksActivity,
					dialog,
					view);
				break;
		}
	}
}
