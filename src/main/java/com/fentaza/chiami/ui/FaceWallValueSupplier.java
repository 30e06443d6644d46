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
        // Kinds 0 to 9 are listed. Any other value, including a negative one, reloads the wall, and
        // the result goes straight back to the caller.
        switch (kind) {
            case 0:
                return FaceWallActivity.runLeaveToPhoneHome(activity);
            case 1:
                return FaceWallActivity.runCallEmergency(activity);
            case 2:
                return FaceWallActivity.runOpenFindMe(activity);
            case 3:
                return FaceWallActivity.runOpenUpdate(activity);
            case 4:
                return FaceWallActivity.runEnsureDialer(activity);
            case 5:
                return FaceWallActivity.runSetCallMode(activity);
            case 6:
                return FaceWallActivity.runSetMessageMode(activity);
            case 7:
                return FaceWallActivity.runSetVideoMode(activity);
            case 8:
                return FaceWallActivity.runSetEmailMode(activity);
            case 9:
                return FaceWallActivity.runOpenHomeContacts(activity);
        }
        return FaceWallActivity.runReload(activity);
    }
}
