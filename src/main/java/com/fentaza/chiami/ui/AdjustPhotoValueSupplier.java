/*
 * Deferred action for the photo adjuster: invoke() runs one zoom, turn or move step on the stored
 * activity, chosen by kind, and returns that step's result.
 */
package com.fentaza.chiami.ui;

import kotlin.jvm.functions.Function0;

public final class AdjustPhotoValueSupplier implements Function0<Object> {
    public final int kind;
    public final AdjustPhotoActivity activity;

    public AdjustPhotoValueSupplier(AdjustPhotoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 to 5 are listed; 6 and every other value, negative ones too, fall through to
        // movePhotoRight.
        switch (kind) {
            case 0:
                return AdjustPhotoActivity.zoomOutPhoto(activity);
            case 1:
                return AdjustPhotoActivity.zoomInPhoto(activity);
            case 2:
                return AdjustPhotoActivity.turnPhoto(activity);
            case 3:
                return AdjustPhotoActivity.movePhotoLeft(activity);
            case 4:
                return AdjustPhotoActivity.movePhotoUp(activity);
            case 5:
                return AdjustPhotoActivity.movePhotoDown(activity);
        }
        return AdjustPhotoActivity.movePhotoRight(activity);
    }
}
