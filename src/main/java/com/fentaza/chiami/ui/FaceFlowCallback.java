package com.fentaza.chiami.ui;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/** Result callback for FaceFlow; {@code kind} picks the handler and the result's type. */
public final class FaceFlowCallback implements ActivityResultCallback<Object> {
	public final int kind;

	public final FaceFlow flow;

	public FaceFlowCallback(FaceFlow flow, int kind) {
		this.kind = kind;
		this.flow = flow;
	}

	@Override
	public final void onActivityResult(Object result) {
		// The result's type follows kind: Boolean for 0 and 4, unboxed so null throws; a Map for
		// 1; a Uri for 2 and 3; and ActivityResult otherwise.
		switch (kind) {
			case 0:
				FaceFlow.onReadPermissionResult(this.flow,
						((Boolean)result).booleanValue());
				break;
			case 1:
				FaceFlow.onWritePermissionResult(this.flow,
						(java.util.Map)result);
				break;
			case 2:
				FaceFlow.onContactPickerResult(this.flow,
						(android.net.Uri)result);
				break;
			case 3:
				FaceFlow.onGalleryResult(this.flow,
						(android.net.Uri)result);
				break;
			case 4:
				FaceFlow.onCameraResult(this.flow,
						((Boolean)result).booleanValue());
				break;
			default:
				FaceFlow.handlePinResult(this.flow,
						(ActivityResult)result);
		}
	}
}
