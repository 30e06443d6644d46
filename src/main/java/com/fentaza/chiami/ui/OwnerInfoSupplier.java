/*
 * Deferred loader shared by several screens: invoke() casts the stored target to the type kind
 * expects and returns what the chosen static method produces, such as an app list, favourites or
 * an adapter.
 */
package com.fentaza.chiami.ui;

import kotlin.jvm.functions.Function0;

public final class OwnerInfoSupplier implements Function0<Object> {
    public final int kind;
    public final Object target;

    public OwnerInfoSupplier(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return OwnerInfoEditActivity.startImport((OwnerInfoEditActivity) target);
            case 1:
                return AppDrawerActivity.loadInstalledApps((AppDrawerActivity) target);
            case 2:
                // Kind 2 expects a FavouritesSource, not the activity itself.
                return FavouritesActivity.loadFavourites((FavouritesSource) target);
            case 3:
                return FavouritesActivity.createFavouritesAdapter((FavouritesActivity) target);
            case 4:
                return ManageFacesActivity.createFacesAdapter((ManageFacesActivity) target);
        }
        // Kind 5 and any unlisted value load screen saver photos.
        return ScreenSaverActivity.loadPhotos((ScreenSaverActivity) target);
    }
}
