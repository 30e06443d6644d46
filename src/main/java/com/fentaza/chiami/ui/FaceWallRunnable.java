/*
 * Runnable that, when run, performs one of three face wall steps picked by kind: 0 fits the top
 * row texts, 1 reverts to call mode, anything else shows the saver.
 */
package com.fentaza.chiami.ui;

public final class FaceWallRunnable implements Runnable {
    public final int kind;
    public final FaceWallActivity activity;

    public FaceWallRunnable(FaceWallActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                FaceWallActivity.runFitTopRowTexts(activity);
                return;
            case 1:
                FaceWallActivity.revertToCallMode(activity);
                return;
        }
        FaceWallActivity.runShowSaver(activity);
    }
}
