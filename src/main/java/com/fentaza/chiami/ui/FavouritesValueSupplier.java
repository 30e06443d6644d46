package com.fentaza.chiami.ui;

import app.contacts.LaunchableApp;
import kotlin.jvm.functions.Function0;

/**
 * Captures an app and a flag now, so onAppCheckChanged gets those exact values when invoke() later
 * runs.
 */
public final class FavouritesValueSupplier implements Function0<Object> {
    public final FavouritesActivity activity;
    public final boolean flag;
    public final LaunchableApp app;

    public FavouritesValueSupplier(FavouritesActivity activity, LaunchableApp app, boolean flag) {
        this.activity = activity;
        this.app = app;
        this.flag = flag;
    }

    @Override
    public final Object invoke() {
        return FavouritesActivity.onAppCheckChanged(this.activity, this.app, this.flag);
    }
}
