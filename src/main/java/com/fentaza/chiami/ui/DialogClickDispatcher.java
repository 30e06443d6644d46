/*
 * Acts as one DialogInterface click listener for several unrelated dialogs: the constructors pack
 * up to three captured values into first, second and third, and onClick casts them back to the
 * types its kind expects before calling a Groups, BinSelector, FaceFlow, ScreenSaver or
 * SettingsActivity static with the dialog and pressed button. The slot layout differs per kind, so
 * each branch's casts, not the field names, decide where a value must be stored.
 */
package com.fentaza.chiami.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import app.contacts.AppMode;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Dialog click listener holding up to three captured values; {@code kind} picks
 * the static handler they are passed to.
 */
public final class DialogClickDispatcher implements DialogInterface.OnClickListener {
	public final int kind;

	public final Object first;
	public final Object second;
	public final Object third;

	/**
	 * The array goes into first and the context into second, the slots the kind 5 branch reads
	 * them from; swapping them would make its casts throw.
	 */
	public DialogClickDispatcher(Context context, ScreenSaver.Kind[] kinds, Function0<Unit> callback) {
		this.kind = 5;
		this.second = context;
		this.first = kinds;
		this.third = callback;
	}

	/**
	 * Unlike the parameter order, the second EditText lands in third; case 4 reads first and third
	 * as the two fields and second as the Context.
	 */
	public DialogClickDispatcher(EditText first, EditText third, Context second) {
		this.kind = 4;
		this.first = first;
		this.third = third;
		this.second = second;
	}

	/**
	 * Stores the dialog in first and the name in third, the layout case 1 expects.
	 */
	public DialogClickDispatcher(AppCompatActivity activity, String name, AlertDialog dialog) {
		this.kind = 1;
		this.second = activity;
		this.third = name;
		this.first = dialog;
	}

	/**
	 * Used for the kinds with no typed overload, such as 0, 2, 3, 6 and 7; callers must pass
	 * values in the exact slot order that kind's branch casts, for example for kind 2 two
	 * EditTexts and then the FaceFlow.
	 */
	public DialogClickDispatcher(Object first, Object second, Object third, int kind) {
		this.kind = kind;
		this.first = first;
		this.second = second;
		this.third = third;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Kinds 0 to 6 are matched exactly; 7 and any other value fall to onTextEntered.
		switch (kind) {
			case 0:
				Groups.chooseAction(
					(AlertDialog)this.first,
					(Context)this.second,
					(Groups.Group)this.third,
					dialog,
					which);
				break;
			case 1:
				BinSelector.removeBin(
					(AppCompatActivity)this.second,
					(String)this.third,
					(AlertDialog)this.first,
					dialog,
					which);
				break;
			case 2:
				FaceFlow.onNewPersonConfirmed(
					(EditText)this.first,
					(EditText)this.second,
					(FaceFlow)this.third,
					dialog,
					which);
				break;
			case 3:
				// Same slot layout as case 4 apart from third, which here is a String callback, so
				// the two are told apart only by kind.
				Groups.submitLink((EditText)this.first, (Context)this.second, (Function1<String, Unit>)this.third, dialog, which);
				break;
			case 4:
				Groups.saveNewGroup(
					(EditText)this.first,
					(EditText)this.third,
					(Context)this.second,
					dialog,
					which);
				break;
			case 5:
				ScreenSaver.onKindChosen(
					(Context)this.second,
					(ScreenSaver.Kind[])this.first,
					(Function0<Unit>)this.third,
					dialog,
					which);
				break;
			case 6:
				SettingsActivity.onModeChosen(
					(AppMode[])this.first,
					(AppMode)this.second,
					(com.fentaza.chiami.ui.SettingsActivity)this.third,
					dialog,
					which);
				break;
			default:
				SettingsActivity.onTextEntered(
					(Function1<String, Unit>)this.first,
					(EditText)this.second,
					(com.fentaza.chiami.ui.SettingsActivity)this.third,
					dialog,
					which);
		}
	}
}
