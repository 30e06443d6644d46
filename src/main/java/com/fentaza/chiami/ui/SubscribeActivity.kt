package com.fentaza.chiami.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResult

/** The plan offer, shown while the home screen is locked for want of a plan. */
class SubscribeActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun intent(context: Context): Intent = Intent(context, SubscribeActivity::class.java)

        @JvmStatic fun onMonthlyClicked(a: SubscribeActivity, view: View): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onYearlyClicked(a: SubscribeActivity, view: View): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onLifetimeClicked(a: SubscribeActivity, view: View): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onRestoreClicked(a: SubscribeActivity, view: View): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onCloseClicked(a: SubscribeActivity, view: View): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onDialogClick(a: SubscribeActivity, dialog: DialogInterface, which: Int): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onPurchaseResult(a: SubscribeActivity, result: ActivityResult): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onSignInResult(a: SubscribeActivity, result: ActivityResult): Unit = throw NotImplementedError("issue 10")
    }
}
