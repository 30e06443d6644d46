package com.fentaza.chiami.ui

import android.content.Context
import android.content.Intent

/** Useful links, filed by category. */
class UtilitiesActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun intent(context: Context): Intent = Intent(context, UtilitiesActivity::class.java)
    }
}
