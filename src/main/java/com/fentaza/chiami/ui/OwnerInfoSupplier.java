package com.fentaza.chiami.ui;

import app.callback.a_2;

/**
 * Each branch casts target to a different class, so the caller must pair kind and target correctly
 * or a ClassCastException follows.
 */
public final class OwnerInfoSupplier implements a_2 {
    public final int kind;
    public final Object target;

    public OwnerInfoSupplier(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object a() {
        switch (kind) {
            case 0:
                return OwnerInfoEditActivity$importPhoto$1.startImport((OwnerInfoEditActivity) target);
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
        return ScreenSaverActivity.loadPhotos((ScreenSaverActivity) target);
    }
}
