package com.fentaza.chiami.ui

/** Invites family to the app. */
class InviteActivity : BaseActivity()
