package com.fentaza.chiami.ui

/** The app's own apps, to open or install. */
class ChiamiAppsActivity : BaseActivity()
