package com.fentaza.chiami.ui

import android.content.Context
import android.content.Intent

/** The plan offer, shown while the home screen is locked for want of a plan. */
class SubscribeActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun intent(context: Context): Intent = Intent(context, SubscribeActivity::class.java)
    }
}
