package com.fentaza.chiami.ui

import android.view.View
import androidx.activity.result.ActivityResult
import app.contacts.LaunchableApp

/** The favourite apps and games, with the kids' time limit. */
class FavouritesActivity : BaseActivity() {
    companion object {
        @JvmStatic fun onFirstButtonClick(a: FavouritesActivity, view: View): Unit = throw NotImplementedError("issue 9")
        @JvmStatic fun onSecondButtonClick(a: FavouritesActivity, view: View): Unit = throw NotImplementedError("issue 9")
        @JvmStatic fun onThirdButtonClick(a: FavouritesActivity, view: View): Unit = throw NotImplementedError("issue 9")
        @JvmStatic fun onFourthButtonClick(a: FavouritesActivity, view: View): Unit = throw NotImplementedError("issue 9")
        @JvmStatic fun onFifthButtonClick(a: FavouritesActivity, view: View): Unit = throw NotImplementedError("issue 9")
        @JvmStatic fun onAppChosen(a: FavouritesActivity, app: LaunchableApp): Any = throw NotImplementedError("issue 9")
        @JvmStatic fun onAppTileChosen(a: FavouritesActivity, tile: FavouriteTile.App): Any = throw NotImplementedError("issue 9")
        @JvmStatic fun onSponsorTileChosen(a: FavouritesActivity, tile: FavouriteTile.Sponsor): Any = throw NotImplementedError("issue 9")
        @JvmStatic fun onRecommendedTileChosen(a: FavouritesActivity, tile: FavouriteTile.Recommended): Any = throw NotImplementedError("issue 9")
        @JvmStatic fun onOwnAppTileChosen(a: FavouritesActivity, tile: FavouriteTile.OwnApp): Any = throw NotImplementedError("issue 9")
        @JvmStatic fun onPickContactResult(a: FavouritesActivity, result: ActivityResult): Unit = throw NotImplementedError("issue 9")
        @JvmStatic fun onAppCheckChanged(a: FavouritesActivity, app: LaunchableApp, checked: Boolean): Any = throw NotImplementedError("issue 9")
        @JvmStatic fun loadFavourites(source: FavouritesSource): Any = throw NotImplementedError("issue 9")
        @JvmStatic fun createFavouritesAdapter(a: FavouritesActivity): Any = throw NotImplementedError("issue 9")
        @JvmStatic fun onFavouritePicked(a: FavouritesActivity, app: LaunchableApp): Any = throw NotImplementedError("issue 9")
    }
}
