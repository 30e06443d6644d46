/*
 * Runnable that, when run, hands the stored index to one of two activity steps chosen by kind.
 */
package com.fentaza.chiami.ui;

import androidx.appcompat.app.AppCompatActivity;

public final class ActivityRunnable implements Runnable {
    public final int kind;
    public final AppCompatActivity target;
    public final int index;

    public ActivityRunnable(AppCompatActivity target, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                FaceWallActivity.scrollToPosition((FaceWallActivity) this.target, this.index);
                return;
        }
        // Every kind other than 0, negative ones included, lands here, so target must then be an
        // UpdateActivity or the cast throws.
        UpdateActivity.applyProgress((UpdateActivity) target, index);
    }
}
