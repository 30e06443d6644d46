package com.fentaza.chiami.ui

/** All the phone's apps, for leaving the home screen by hand. */
class AppDrawerActivity : BaseActivity()
