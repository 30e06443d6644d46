package com.fentaza.chiami.ui

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResult

/**
 * Asks for Family Link supervision before Kids mode runs. A result that is not OK with the
 * boolean extra "use_standard" set switches the phone back to standard mode.
 */
class FamilyLinkRequiredActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun intent(context: Context): Intent = Intent(context, FamilyLinkRequiredActivity::class.java)

        @JvmStatic fun onOpenFamilyLinkClicked(a: FamilyLinkRequiredActivity, view: View): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onInstallFamilyLinkClicked(a: FamilyLinkRequiredActivity, view: View): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onHelpClicked(a: FamilyLinkRequiredActivity, view: View): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onCloseClicked(a: FamilyLinkRequiredActivity, view: View): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onFamilyLinkResult(a: FamilyLinkRequiredActivity, result: ActivityResult): Unit = throw NotImplementedError("issue 10")
    }
}
