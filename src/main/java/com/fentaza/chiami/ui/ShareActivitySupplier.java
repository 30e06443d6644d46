package com.fentaza.chiami.ui;

import kotlin.jvm.functions.Function0;

/** Callback that forwards invoke() to one of two ShareToChiamiActivity statics, chosen by {@code kind}. */
public final class ShareActivitySupplier implements Function0<Object> {
	public final int kind;

	public final ShareToChiamiActivity activity;

	public ShareActivitySupplier(ShareToChiamiActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final Object invoke() {
		// 0 calls guardThenChooseFace and every other value calls closeActivity. The handler's
		// return value is passed back from invoke().
		ShareToChiamiActivity _act = this.activity;
		switch (kind) {
			case 0:
				return ShareToChiamiActivity.guardThenChooseFace(_act);
			default:
				return ShareToChiamiActivity.closeActivity(_act);
		}
	}
}
