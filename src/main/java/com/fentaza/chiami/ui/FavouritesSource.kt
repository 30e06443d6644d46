package com.fentaza.chiami.ui

import app.contacts.AppMode

/** Where FavouritesActivity loads its favourites from: the list kept for [mode]. */
class FavouritesSource(val activity: FavouritesActivity, val mode: AppMode)
