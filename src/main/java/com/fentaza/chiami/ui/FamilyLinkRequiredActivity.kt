package com.fentaza.chiami.ui

import android.content.Context
import android.content.Intent

/**
 * Asks for Family Link supervision before Kids mode runs. A result that is not OK with the
 * boolean extra "use_standard" set switches the phone back to standard mode.
 */
class FamilyLinkRequiredActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun intent(context: Context): Intent = Intent(context, FamilyLinkRequiredActivity::class.java)
    }
}
