package com.fentaza.chiami.ui;

import android.view.View;
import app.callback.a_2;

/**
 * Click listener shared by many activities. Each branch hands the stored source and the clicked
 * view to one activity's static handler, so no activity reference is held here.
 */
public final class AppClickListener implements View.OnClickListener {
    public final int kind;
    public final a_2 source;

    public AppClickListener(a_2 source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 12 are listed, and any other value runs the utilities card action. This class
        // only passes the source on.
        switch (kind) {
            case 0:
                AdjustPhotoActivity.runClickAction((a_2) source, (View) view);
                return;
            case 1:
                FaceLookActivity.onChipClick((a_2) source, (View) view);
                return;
            case 2:
                FaceLookActivity.onSwatchClick((a_2) source, (View) view);
                return;
            case 3:
                FaceMethodActivity.runClickAction((a_2) source, (View) view);
                return;
            case 4:
                FaceWallActivity.bindModeButton2((a_2) source, (View) view);
                return;
            case 5:
                FaceWallActivity.bindSafetyCard2((a_2) source, (View) view);
                return;
            case 6:
                FunnyFaceStudio.invokeChipClick((a_2) source, (View) view);
                return;
            case 7:
                FunnyFaceStudio.invokePictureClick((a_2) source, (View) view);
                return;
            case 8:
                FunnyFaceStudio.invokeDotClick((a_2) source, (View) view);
                return;
            case 9:
                KidsSettingsActivity.runClickAction((a_2) source, (View) view);
                return;
            case 10:
                LinksActivity.runClickAction((a_2) source, (View) view);
                return;
            case 11:
                SettingsActivity.runClickAction((a_2) source, (View) view);
                return;
            case 12:
                ShareToChiamiActivity.runAction((a_2) source, (View) view);
                return;
        }
        UtilitiesActivity.runCardAction((a_2) source, (View) view);
    }
}
