package com.fentaza.chiami.ui

import app.contacts.FentaZa
import app.contacts.KidsGame
import app.contacts.LaunchableApp
import app.contacts.SponsoredApp

/** One row of the favourites grid (see [FavouritesAdapter]). */
sealed class FavouriteTile {
    /** How a full-width label row looks. */
    enum class HeaderStyle { SECTION, NOTE, BANNER, CHEER }

    class Header(val text: CharSequence, val style: HeaderStyle) : FavouriteTile()

    /** A sponsor's app; [installed] when it is on the phone. */
    class Sponsor(val app: SponsoredApp, val installed: LaunchableApp?) : FavouriteTile()

    /** The tile that opens the store. */
    object Store : FavouriteTile()

    /** A favourite app; a dimmed one is locked. */
    class App(val app: LaunchableApp, val dimmed: Boolean) : FavouriteTile()

    /** A game recommended for kids. */
    class Recommended(val game: KidsGame) : FavouriteTile()

    /** One of Chiami's own apps; [installed] when it is on the phone. */
    class OwnApp(val app: FentaZa, val installed: LaunchableApp?) : FavouriteTile()
}
