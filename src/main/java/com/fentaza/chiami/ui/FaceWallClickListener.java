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
                FaceWallActivity.setUpTopAreaClick106((FaceWallActivity) activity, (View) view);
                return;
            case 2:
                FaceWallActivity.onTopAreaClick((FaceWallActivity) activity, (View) view);
                return;
            case 3:
                FaceWallActivity.onTopAreaSecondClick((FaceWallActivity) activity, (View) view);
                return;
            case 4:
                FaceWallActivity.onTopAreaSettingsClick((FaceWallActivity) activity, (View) view);
                return;
            case 5:
                FaceWallActivity.clickTopArea((FaceWallActivity) activity, (View) view);
                return;
            case 6:
                FaceWallActivity.onTopAreaOptionClick((FaceWallActivity) activity, (View) view);
                return;
            case 7:
                FaceWallActivity.onModeBarTapF((FaceWallActivity) activity, (View) view);
                return;
            case 8:
                FaceWallActivity.onModeBarTapG((FaceWallActivity) activity, (View) view);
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
                FaceWallActivity.onModeBarTapD((FaceWallActivity) activity, (View) view);
                return;
            case 13:
                FaceWallActivity.onModeBarTapC((FaceWallActivity) activity, (View) view);
                return;
            case 14:
                FaceWallActivity.onModeBarClick((FaceWallActivity) activity, (View) view);
                return;
            case 15:
                FaceWallActivity.setUpModeBarClick54((FaceWallActivity) activity, (View) view);
                return;
            case 16:
                FaceWallActivity.setUpModeBarClick55((FaceWallActivity) activity, (View) view);
                return;
            case 17:
                FaceWallActivity.onModeBarClick3((FaceWallActivity) activity, (View) view);
                return;
            case 18:
                FaceWallActivity.onModeBarTapE((FaceWallActivity) activity, (View) view);
                return;
            case 19:
                FaceWallActivity.onModeBarClick2((FaceWallActivity) activity, (View) view);
                return;
            case 20:
                FaceWallActivity.setUpModeBarClick59((FaceWallActivity) activity, (View) view);
                return;
            case 21:
                FaceWallActivity.setUpModeBarClick41((FaceWallActivity) activity, (View) view);
                return;
            case 22:
                FaceWallActivity.setUpModeBarClick42((FaceWallActivity) activity, (View) view);
                return;
            case 23:
                FaceWallActivity.onModeBarTapA((FaceWallActivity) activity, (View) view);
                return;
            case 24:
                FaceWallActivity.onModeBarTapB((FaceWallActivity) activity, (View) view);
                return;
            case 25:
                FaceWallActivity.setUpModeBarClick45((FaceWallActivity) activity, (View) view);
                return;
        }
        // Any kind outside 0 to 25, including a negative one, reaches this handler, so a mistyped
        // kind runs it instead of throwing.
        FaceWallActivity.onCreateClick12((FaceWallActivity) activity, (View) view);
    }
}
