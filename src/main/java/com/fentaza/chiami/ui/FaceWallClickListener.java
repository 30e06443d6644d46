package com.fentaza.chiami.ui;

import android.view.View;

/**
 * Single click listener for the FaceWallActivity buttons. The kind given at construction picks
 * which of 27 handlers runs.
 */
public final class FaceWallClickListener implements View.OnClickListener {
    public final int kind;
    public final FaceWallActivity activity;

    public FaceWallClickListener(FaceWallActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 6 go to top-area handlers, and 7 to 25 mostly to mode-bar handlers, with 9
        // opening more apps. Each kind is fixed when the listener is built, so renumbering a case
        // changes which button does what at every construction site.
        switch (kind) {
            case 0:
                FaceWallActivity.onTopAreaButtonClick((FaceWallActivity) activity, (View) view);
                return;
            case 1:
                FaceWallActivity.onAlarmsClick((FaceWallActivity) activity, (View) view);
                return;
            case 2:
                FaceWallActivity.onTopAreaClick((FaceWallActivity) activity, (View) view);
                return;
            case 3:
                FaceWallActivity.onTopAreaSecondClick((FaceWallActivity) activity, (View) view);
                return;
            case 4:
                FaceWallActivity.onGroupsClick((FaceWallActivity) activity, (View) view);
                return;
            case 5:
                FaceWallActivity.onFindMeClick((FaceWallActivity) activity, (View) view);
                return;
            case 6:
                FaceWallActivity.onTopAreaOptionClick((FaceWallActivity) activity, (View) view);
                return;
            case 7:
                FaceWallActivity.onModeBarLeaveClick((FaceWallActivity) activity, (View) view);
                return;
            case 8:
                FaceWallActivity.onLeaveClick((FaceWallActivity) activity, (View) view);
                return;
            case 9:
                FaceWallActivity.openMoreApps((FaceWallActivity) activity, (View) view);
                return;
            case 10:
                FaceWallActivity.onModeBarButtonClick((FaceWallActivity) activity, (View) view);
                return;
            case 11:
                FaceWallActivity.onModeBarTap((FaceWallActivity) activity, (View) view);
                return;
            case 12:
                FaceWallActivity.onBinsClick((FaceWallActivity) activity, (View) view);
                return;
            case 13:
                FaceWallActivity.onAddToFrontRowClick((FaceWallActivity) activity, (View) view);
                return;
            case 14:
                FaceWallActivity.onAddFaceClick((FaceWallActivity) activity, (View) view);
                return;
            case 15:
                FaceWallActivity.onDressUpClick((FaceWallActivity) activity, (View) view);
                return;
            case 16:
                FaceWallActivity.onFavouritesClick((FaceWallActivity) activity, (View) view);
                return;
            case 17:
                FaceWallActivity.onVoiceRecorderClick((FaceWallActivity) activity, (View) view);
                return;
            case 18:
                FaceWallActivity.onVideoCameraClick((FaceWallActivity) activity, (View) view);
                return;
            case 19:
                FaceWallActivity.onCameraClick((FaceWallActivity) activity, (View) view);
                return;
            case 20:
                FaceWallActivity.onInviteClick((FaceWallActivity) activity, (View) view);
                return;
            case 21:
                FaceWallActivity.onDialerClick((FaceWallActivity) activity, (View) view);
                return;
            case 22:
                FaceWallActivity.onMessagingClick((FaceWallActivity) activity, (View) view);
                return;
            case 23:
                FaceWallActivity.onPinClick((FaceWallActivity) activity, (View) view);
                return;
            case 24:
                FaceWallActivity.onWifiClick((FaceWallActivity) activity, (View) view);
                return;
            case 25:
                FaceWallActivity.onBluetoothClick((FaceWallActivity) activity, (View) view);
                return;
        }
        // Any kind outside 0 to 25, including a negative one, reaches this handler, so a mistyped
        // kind runs it instead of throwing.
        FaceWallActivity.ignoreClick((FaceWallActivity) activity, (View) view);
    }
}
