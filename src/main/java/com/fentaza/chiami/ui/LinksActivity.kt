package com.fentaza.chiami.ui

/** The user's favourite web links. */
class LinksActivity : BaseActivity()
