/*
 * Runnable holding two untyped values whose types depend on kind; running it passes them to one of
 * four view-binding steps.
 */
package com.fentaza.chiami.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import app.databinding.SplitFaceViews;

public final class ImageBindRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public ImageBindRunnable(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // In every branch first and second go to the handler in that order; their types must match
        // the kind, or the cast throws ClassCastException when the runnable runs, not when it is
        // built.
        switch (kind) {
            case 0: {
                Bitmap bitmap = (Bitmap)this.second;
                ScreenSaverActivity.applyBitmap((ImageView) first, bitmap);
                return;
            }
            case 1:
                FaceGridAdapter.sizeCell((SplitFaceViews) first, (FaceGridAdapter) second);
                return;
            case 2:
                FaceWallActivity.onFitDateLine((LinearLayout) first, (FaceWallActivity) second);
                return;
        }
        SponsorBar.showSponsorText((SponsorBar) first, (String)second);
    }
}
