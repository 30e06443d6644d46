/*
 * Click listener that carries two captured values, target and argument, and on a tap passes both
 * plus the view to one of nineteen static handlers chosen by kind. Both values are stored as
 * Object and cast only in onClick, so each kind needs its own pair of runtime types. The order
 * also varies: in several cases the first value is the item and the second the owning screen, so
 * callers must match the order each case casts.
 */
package com.fentaza.chiami.ui;

import android.app.Activity;
import android.view.View;

import app.contacts.AppEntry;
import app.contacts.FentaZa;
import app.contacts.Contact;
import app.contacts.Face;
import app.contacts.FreeFentaZa;
import app.contacts.LaunchableApp;
import app.contacts.Sponsor;

import com.fentaza.chiami.view.CircleFaceView;

public final class MultiTargetClickListener implements View.OnClickListener {
    /**
     * Second captured value. Depending on kind it is the clicked item, such as a Contact or Face,
     * or the owning activity or adapter.
     */
    public final Object argument;
    public final int kind;
    /**
     * First captured value. Usually the owning activity or adapter, but for kinds 3, 4, 10, 14 and
     * 17 it is the item, view or dialog instead.
     */
    public final Object target;

    /**
     * The first parameter is stored as target and the third as argument.
     */
    public MultiTargetClickListener(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                AndroidHelpActivity.onTopicClick((AndroidHelpActivity) this.target, (AndroidHelpActivity.ShownTopic) this.argument, view);
                return;
            case 1:
                AppBinActivity.onAppClick((AppBinActivity) this.target, (AppBinActivity.Tile.App) this.argument, view);
                return;
            case 2:
                AppBinActivity.onSponsorClick((AppBinActivity) this.target, (AppBinActivity.Tile.Sponsor) this.argument, view);
                return;
            case 3:
                // Order reversed: target is the FentaZa slide item and argument the
                // ChiamiAppsActivity.
                ChiamiAppsActivity.SlideAdapter.onSlideClick((FentaZa) this.target, (ChiamiAppsActivity) this.argument, view);
                return;
            case 4:
                // Target is the FunnyFaceStudio.Tool that was tapped, and argument is the studio.
                FunnyFaceStudio.onToolClick((FunnyFaceStudio.Tool) this.target, (FunnyFaceStudio) this.argument, view);
                return;
            case 5:
                HomeContactsActivity.onModeClicked((HomeContactsActivity) this.target, (HomeContactsActivity.How) this.argument, view);
                return;
            case 6:
                HomeContactsActivity.onItemClicked((HomeContactsActivity) this.target, (Contact) this.argument, view);
                return;
            case 7:
                AppDrawerAdapter.onAppClick((AppDrawerAdapter) this.target, (LaunchableApp) this.argument, view);
                return;
            case 8:
                ChiamiAppsActivity.onFreeAppClick((ChiamiAppsActivity) this.target, (FreeFentaZa) this.argument, view);
                return;
            case 9:
                FaceGridAdapter.onFaceClick((FaceGridAdapter) this.target, (Face) this.argument, view);
                return;
            case 10:
                // Target is a CircleFaceView and argument the FaceLookActivity, which is the
                // reverse of most other cases.
                FaceLookActivity.deleteSelectedSticker((CircleFaceView) this.target, (FaceLookActivity) this.argument, view);
                return;
            case 11:
                FacePagerAdapter.invokeFaceTapped((FacePagerAdapter) this.target, (Face) this.argument, view);
                return;
            case 12:
                FaceWallActivity.onFrontRowFaceClick((FaceWallActivity) this.target, (AppEntry) this.argument, view);
                return;
            case 13:
                FaceWallActivity.onFamilyFaceClick((FaceWallActivity) this.target, (Face) this.argument, view);
                return;
            case 14:
                // Target is the view holder and argument its FamilyAdapter.
                FamilyAdapter.onHolderClick((FamilyAdapter.Holder) this.target, (FamilyAdapter) this.argument, view);
                return;
            case 15:
                FavouritesAdapter.dispatchTap((FavouritesAdapter) this.target, (FavouriteTile) this.argument, view);
                return;
            case 16:
                OwnerInfoActivity.onEntryClick((OwnerInfoActivity) this.target, (String) this.argument, view);
                return;
            case 17:
                // Target is the AlertDialog being shown and argument the Activity, which is cast
                // only to the base Activity type.
                PhoneSettingsActivity.onChoiceCloseClick((androidx.appcompat.app.AlertDialog) this.target, (Activity) this.argument, view);
                return;
            // Kind 18 and every other unlisted value reach here, needing a SponsorAdapter target
            // and a Sponsor argument.
            default:
                SponsorAdapter.dispatchCall((SponsorAdapter) this.target, (Sponsor) this.argument, view);
                return;
        }
    }
}
