/*
 * One View.OnClickListener shared by many screens: the constructor fixes a kind, and each click
 * forwards the stored Function0 and the clicked view to the static handler that kind selects. The
 * listener keeps no state beyond these two final fields, so each click with the same instance
 * takes the same route.
 */
package com.fentaza.chiami.ui;

import android.view.View;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AppClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Action handed to the chosen handler; this class never invokes it itself.
     */
    public final Function0<Unit> source;

    public AppClickListener(Function0<Unit> source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 12 each name a handler; 13 and any unlisted value, negative ones included, go
        // to the utilities card handler.
        switch (kind) {
            case 0:
                AdjustPhotoActivity.runClickAction(source, view);
                return;
            case 1:
                FaceLookActivity.onChipClick(source, view);
                return;
            case 2:
                FaceLookActivity.onSwatchClick(source, view);
                return;
            case 3:
                FaceMethodActivity.runClickAction(source, view);
                return;
            case 4:
                FaceWallActivity.runModeButtonAction(source, view);
                return;
            case 5:
                FaceWallActivity.runSafetyCardAction(source, view);
                return;
            case 6:
                FunnyFaceStudio.invokeChipClick(source, view);
                return;
            case 7:
                FunnyFaceStudio.invokePictureClick(source, view);
                return;
            case 8:
                FunnyFaceStudio.invokeDotClick(source, view);
                return;
            case 9:
                KidsSettingsActivity.runClickAction(source, view);
                return;
            case 10:
                LinksActivity.runClickAction(source, view);
                return;
            case 11:
                SettingsActivity.runClickAction(source, view);
                return;
            case 12:
                ShareToChiamiActivity.runAction(source, view);
                return;
        }
        UtilitiesActivity.runCardAction(source, view);
    }
}
