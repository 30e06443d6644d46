/*
 * Click listener for the FavouritesActivity buttons. Kind chooses among close (0), add (1), Chiami
 * apps (2) and all apps (3), and any other value opens sponsors. Each handler gets the stored
 * activity and the tapped view.
 */
package com.fentaza.chiami.ui;

import android.view.View;

public final class FavouritesClickListener implements View.OnClickListener {
    public final FavouritesActivity activity;
    public final int kind;

    public FavouritesClickListener(FavouritesActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                FavouritesActivity.onCloseClick(this.activity, view);
                return;
            case 1:
                FavouritesActivity.onAddClick(this.activity, view);
                return;
            case 2:
                FavouritesActivity.onChiamiAppsClick(this.activity, view);
                return;
            case 3:
                FavouritesActivity.onAllAppsClick(this.activity, view);
                return;
            // Kind 4 and every unlisted value, negatives included, fall through to
            // onSponsorsClick.
            default:
                FavouritesActivity.onSponsorsClick(this.activity, view);
                return;
        }
    }
}
