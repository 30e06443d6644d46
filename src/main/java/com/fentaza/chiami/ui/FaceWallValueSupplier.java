package com.fentaza.chiami.ui;

import kotlin.jvm.functions.Function0;

/**
 * Supplies a value from one FaceWallActivity step chosen by kind. Nothing runs until invoke() is
 * called.
 */
public final class FaceWallValueSupplier implements Function0<Object> {
    public final int kind;
    public final FaceWallActivity activity;

    public FaceWallValueSupplier(FaceWallActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 to 9 are listed. Any other value, including a negative one, runs faceFlow, and
        // the result goes straight back to the caller.
        switch (kind) {
            case 0:
                return FaceWallActivity.onAskToLeaveResult(activity);
            case 1:
                return FaceWallActivity.bottomBarAction(activity);
            case 2:
                return FaceWallActivity.onBottomBarSetUpResult(activity);
            case 3:
                return FaceWallActivity.maybeShowWebsiteNoticeAction66(activity);
            case 4:
                return FaceWallActivity.onTopAreaSetUpResult(activity);
            case 5:
                return FaceWallActivity.modeBarFlow(activity);
            case 6:
                return FaceWallActivity.setUpModeBarResult(activity);
            case 7:
                return FaceWallActivity.getModeBarUnit(activity);
            case 8:
                return FaceWallActivity.modeBarSettled(activity);
            case 9:
                return FaceWallActivity.modeBarDismissed(activity);
        }
        return FaceWallActivity.faceFlow(activity);
    }
}
