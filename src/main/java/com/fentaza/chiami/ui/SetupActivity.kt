package com.fentaza.chiami.ui

/** The first-run setup of the phone. */
class SetupActivity : BaseActivity()
