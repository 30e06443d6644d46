/*
 * Holds a deferred call as a Kotlin Function0 so a handler call can be built now and run later,
 * for example by a lambda-taking API. The int kind picks one of eighteen static handlers,
 * seventeen numbered cases plus the default. Target and argument stay plain Objects until invoke()
 * casts them to the types that handler expects. Building the object checks nothing. The pairing of
 * kind, target and argument is tested only when invoke() runs.
 */
package com.fentaza.chiami.ui;

import app.contacts.AppMode;
import app.contacts.Costume;
import app.contacts.CustomItem;
import app.contacts.Decor;
import app.contacts.Face;
import app.contacts.ItemSpec;
import app.contacts.LaunchableApp;
import app.contacts.MagicFilter;
import app.contacts.RemoteHelpTopic;
import app.contacts.StickerDef;
import app.contacts.StoreConfig;
import app.contacts.WarpPreset;
import kotlin.jvm.functions.Function0;

/**
 * Deferred call with one argument. invoke() passes target and argument to a handler chosen by kind and
 * returns its result.
 */
public final class ActivityCallSupplier implements Function0<Object> {
    /**
     * Second value handed to the chosen handler. Its runtime type must match the cast in the case
     * for kind, for example ItemSpec for kind 0 or String for kind 13.
     */
    public final Object argument;
    /**
     * Picks the handler. Values 0 to 16 each have their own case, and every other value, negatives
     * included, reaches useFace in the default branch.
     */
    public final int kind;
    public final Object target;

    /**
     * The first parameter becomes target and the third becomes argument. Each case casts both, so
     * a mismatched pair fails with ClassCastException only when invoke() runs.
     */
    public ActivityCallSupplier(Object activity, int kind, Object arg) {
        this.kind = kind;
        this.target = activity;
        this.argument = arg;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return AndroidHelpActivity.onItemSpecChosen((AndroidHelpActivity) this.target, (ItemSpec) this.argument);
            case 1:
                return AndroidHelpActivity.onRemoteTopicChosen((AndroidHelpActivity) this.target, (RemoteHelpTopic) this.argument);
            case 2:
                // Unlike the other cases, target is cast only to AppCompatActivity, so any
                // activity of that type is accepted here.
                return BinSelector.openBin((androidx.appcompat.app.AppCompatActivity) this.target, (CustomItem) this.argument);
            case 3:
                return FaceLookActivity.applyDecoration((FaceLookActivity) this.target, (Decor) this.argument);
            case 4:
                // The roles swap here: target must be a String and argument the FaceWallActivity,
                // so a caller building kind 4 passes the text first and the activity third.
                return FaceWallActivity.onWebsiteNoticeResult((String) this.target, (FaceWallActivity) this.argument);
            case 5:
                return FavouritesActivity.onAppChosen((FavouritesActivity) this.target, (LaunchableApp) this.argument);
            case 6:
                return FavouritesActivity.onAppTileChosen((FavouritesActivity) this.target, (FavouriteTile.App) this.argument);
            case 7:
                return FavouritesActivity.onSponsorTileChosen((FavouritesActivity) this.target, (FavouriteTile.Sponsor) this.argument);
            case 8:
                return FavouritesActivity.onRecommendedTileChosen((FavouritesActivity) this.target, (FavouriteTile.Recommended) this.argument);
            case 9:
                return FavouritesActivity.onOwnAppTileChosen((FavouritesActivity) this.target, (FavouriteTile.OwnApp) this.argument);
            case 10:
                return FunnyFaceStudio.warpPreset((FunnyFaceStudio) this.target, (WarpPreset) this.argument);
            case 11:
                return FunnyFaceStudio.toggleCostumeOption((FunnyFaceStudio) this.target, (Costume) this.argument);
            case 12:
                return FunnyFaceStudio.addStickerAction((FunnyFaceStudio) this.target, (StickerDef) this.argument);
            case 13:
                return FunnyFaceStudio.addStickerByName((FunnyFaceStudio) this.target, (String) this.argument);
            case 14:
                return FunnyFaceStudio.setMagicFilter((FunnyFaceStudio) this.target, (MagicFilter) this.argument);
            case 15:
                return SettingsActivity.onAppModeChosen((SettingsActivity) this.target, (AppMode) this.argument);
            case 16:
                return SettingsActivity.onStoreConfigLoaded((SettingsActivity) this.target, (StoreConfig) this.argument);
            // Kind 17 and any value outside 0 to 16 land here, so target must then be a
            // ShareToChiamiActivity and argument a Face.
            default:
                return ShareToChiamiActivity.useFace((ShareToChiamiActivity) this.target, (Face) this.argument);
        }
    }
}
