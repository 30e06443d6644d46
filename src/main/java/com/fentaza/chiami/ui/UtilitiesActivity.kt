package com.fentaza.chiami.ui

/** Useful links, filed by category. */
class UtilitiesActivity : BaseActivity()
