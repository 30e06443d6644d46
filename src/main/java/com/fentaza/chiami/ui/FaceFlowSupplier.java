package com.fentaza.chiami.ui;

import kotlin.jvm.functions.Function0;

/** Callback that forwards invoke() to one of two FaceFlow statics, chosen by {@code kind}. */
public final class FaceFlowSupplier implements Function0<Object> {
	public final int kind;

	public final FaceFlow flow;

	public FaceFlowSupplier(FaceFlow flow, int kind) {
		this.kind = kind;
		this.flow = flow;
	}

	@Override
	public final Object invoke() {
		// 0 routes to onTakePhotoClicked and every other value to onGalleryPhotoClicked.
		switch (kind) {
			case 0:
				return FaceFlow.onTakePhotoClicked(this.flow);
			default:
				return FaceFlow.onGalleryPhotoClicked(this.flow);
		}
	}
}
