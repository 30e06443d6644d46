/*
 * Adapts a callback that receives a group name to Groups: invoke casts the argument to String and,
 * with the stored context and group, calls saveAndReopen for kind 0 or saveAndOpen for any other
 * kind, returning its result.
 */
package com.fentaza.chiami.ui;

import android.content.Context;

import kotlin.jvm.functions.Function1;

/** Captures (Context, Group) and invoke(String name) delegates to one of two Groups.* methods. */
public final class GroupNameFunction implements Function1<Object, Object> {
	public final int kind;

	public final Context context;

	public final Groups.Group group;

	public GroupNameFunction(Context context, Groups.Group group, int kind) {
		this.kind = kind;
		this.context = context;
		this.group = group;
	}

	@Override
	public final Object invoke(Object o) {
		// The cast runs before the switch, so a non-String argument throws ClassCastException for
		// every kind, while null passes through as a null name.
		String string = (String)o;
		switch (kind) {
			case 0:
				return Groups.saveAndReopen(this.context, this.group, string);
			default:
				return Groups.saveAndOpen(this.context, this.group, string);
		}
	}
}
