package com.fentaza.chiami.ui

/** Shows and shares where the phone is. */
class FindMeActivity : BaseActivity()
