package com.fentaza.chiami.ui;

import app.contacts.LaunchableApp;
import app.callback.a_2;

/**
 * Captures an app and a flag now, so onAppCheckChanged gets those exact values when a() later
 * runs.
 */
public final class FavouritesValueSupplier implements a_2 {
    public final FavouritesActivity activity;
    public final boolean flag;
    public final LaunchableApp app;

    public FavouritesValueSupplier(FavouritesActivity activity, LaunchableApp app, boolean flag) {
        this.activity = activity;
        this.app = app;
        this.flag = flag;
    }

    @Override
    public final Object a() {
        return FavouritesActivity.onAppCheckChanged(this.activity, this.app, this.flag);
    }
}
