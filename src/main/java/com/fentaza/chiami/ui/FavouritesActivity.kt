package com.fentaza.chiami.ui

/** The favourite apps and games, with the kids' time limit. */
class FavouritesActivity : BaseActivity()
