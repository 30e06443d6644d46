/*
 * Long-press listener that carries a target and an argument and, on a long click, passes both plus
 * the view to one of seven static handlers chosen by kind. It returns the handler's boolean, which
 * Android uses to decide whether the long click was consumed or should go on to other handling.
 */
package com.fentaza.chiami.ui;

import android.view.View;

import app.contacts.AppEntry;
import app.contacts.Face;
import app.contacts.LaunchableApp;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class TileLongClickListener implements View.OnLongClickListener {
    /**
     * Pressed item, cast per kind to an AppBinActivity tile, LaunchableApp, Face, AppEntry or
     * FavouriteTile.
     */
    public final Object argument;
    public final int kind;
    /**
     * Owner of the handler, usually an activity or adapter. Kind 1 instead uses a callback
     * function.
     */
    public final Object target;

    public TileLongClickListener(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Kind 1 needs target to be a Function1 rather than an adapter. Kinds beyond 5 require a
        // FavouritesAdapter and a FavouriteTile.
        switch (this.kind) {
            case 0:
                return AppBinActivity.onAppLongClick((AppBinActivity) this.target, (AppBinActivity.Tile.App) this.argument, view);
            case 1:
                // The generic cast is unchecked, so only Function1 itself is verified here. A
                // callback expecting another parameter type fails later, inside the handler.
                return AppDrawerAdapter.onAppLongClick((Function1<LaunchableApp, Unit>) this.target, (LaunchableApp) this.argument, view);
            case 2:
                return FaceGridAdapter.onFaceLongClick((FaceGridAdapter) this.target, (Face) this.argument, view);
            case 3:
                return FacePagerAdapter.invokeFaceLongPressed((FacePagerAdapter) this.target, (Face) this.argument, view);
            case 4:
                return FaceWallActivity.onFrontRowFaceLongClick((FaceWallActivity) this.target, (AppEntry) this.argument, view);
            case 5:
                return FaceWallActivity.onFamilyLongClick((FaceWallActivity) this.target, (Face) this.argument, view);
            // Kind 6 and every other unlisted value, negatives included, reach dispatchLongPress.
            default:
                return FavouritesAdapter.dispatchLongPress((FavouritesAdapter) this.target, (FavouriteTile) this.argument, view);
        }
    }
}
