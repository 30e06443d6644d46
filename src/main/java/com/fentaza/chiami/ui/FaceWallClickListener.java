/*
 * Click listener for the face wall screen: each instance carries a kind from 0 to 25 plus the
 * activity, and a click calls the matching static FaceWallActivity handler with that activity and
 * the view. Kind is final, so one instance always drives the same handler, and every branch
 * returns right after its call, so exactly one handler runs per click.
 */
package com.fentaza.chiami.ui;

import android.view.View;

public final class FaceWallClickListener implements View.OnClickListener {
    /**
     * Fixed at construction; selects the handler in onClick.
     */
    public final int kind;
    public final FaceWallActivity activity;

    public FaceWallClickListener(FaceWallActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Example: new FaceWallClickListener(activity, 19) routes to onCameraClick, while 26, 99
        // or -1 skip every case and reach ignoreClick below.
        switch (kind) {
            case 0:
                FaceWallActivity.onCalendarClick(activity, view);
                return;
            case 1:
                FaceWallActivity.onAlarmsClick(activity, view);
                return;
            case 2:
                FaceWallActivity.onWeatherSubtitleClick(activity, view);
                return;
            case 3:
                FaceWallActivity.onWeatherTitleClick(activity, view);
                return;
            case 4:
                FaceWallActivity.onGroupsClick(activity, view);
                return;
            case 5:
                FaceWallActivity.onFindMeClick(activity, view);
                return;
            case 6:
                FaceWallActivity.onStatusBarClick(activity, view);
                return;
            case 7:
                // The mode bar leave and settings buttons (7, 10) are separate kinds from the
                // plain leave and settings buttons (8, 11); swapping them calls the other handler.
                FaceWallActivity.onModeBarLeaveClick(activity, view);
                return;
            case 8:
                FaceWallActivity.onLeaveClick(activity, view);
                return;
            case 9:
                FaceWallActivity.openMoreApps(activity, view);
                return;
            case 10:
                FaceWallActivity.onModeBarSettingsClick(activity, view);
                return;
            case 11:
                FaceWallActivity.onSettingsClick(activity, view);
                return;
            case 12:
                FaceWallActivity.onBinsClick(activity, view);
                return;
            case 13:
                FaceWallActivity.onAddToFrontRowClick(activity, view);
                return;
            case 14:
                FaceWallActivity.onAddFaceClick(activity, view);
                return;
            case 15:
                FaceWallActivity.onDressUpClick(activity, view);
                return;
            case 16:
                FaceWallActivity.onFavouritesClick(activity, view);
                return;
            case 17:
                FaceWallActivity.onVoiceRecorderClick(activity, view);
                return;
            case 18:
                FaceWallActivity.onVideoCameraClick(activity, view);
                return;
            case 19:
                FaceWallActivity.onCameraClick(activity, view);
                return;
            case 20:
                FaceWallActivity.onInviteClick(activity, view);
                return;
            case 21:
                FaceWallActivity.onDialerClick(activity, view);
                return;
            case 22:
                FaceWallActivity.onMessagingClick(activity, view);
                return;
            case 23:
                FaceWallActivity.onPinClick(activity, view);
                return;
            case 24:
                FaceWallActivity.onWifiClick(activity, view);
                return;
            case 25:
                FaceWallActivity.onBluetoothClick(activity, view);
                return;
        }
        // Fallback for any unlisted kind; the view is still passed along.
        FaceWallActivity.ignoreClick(activity, view);
    }
}
