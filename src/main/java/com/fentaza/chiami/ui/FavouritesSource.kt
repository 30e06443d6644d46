package com.fentaza.chiami.ui

/** Where FavouritesActivity loads its favourites from. */
class FavouritesSource
