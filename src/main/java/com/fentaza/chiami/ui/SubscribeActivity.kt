package com.fentaza.chiami.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.contacts.applyWebsiteSync
import app.contacts.pullWebsite
import app.core.Entitlements
import app.lock.PhoneLauncher
import com.fentaza.chiami.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The plan offer, shown while the home screen is locked for want of a plan. The plan is a web
 * subscription (Entitlements): the plans are bought and signed in to on the website, and coming
 * back pulls the website's answer; only Entitlements decides whether the lock lifts.
 */
class SubscribeActivity : BaseActivity() {
    companion object {
        private const val SITE = "https://nimbo.example"
        private val BUTTONS = intArrayOf(
            R.id.subscribeMonthlyButton, R.id.subscribeYearlyButton, R.id.subscribeLifetimeButton,
            R.id.subscribeRestoreButton, R.id.subscribeCloseButton,
        )

        @JvmStatic
        fun intent(context: Context): Intent = Intent(context, SubscribeActivity::class.java)

        @JvmStatic fun onMonthlyClicked(a: SubscribeActivity, view: View) = a.buy("monthly")
        @JvmStatic fun onYearlyClicked(a: SubscribeActivity, view: View) = a.buy("yearly")
        @JvmStatic fun onLifetimeClicked(a: SubscribeActivity, view: View) = a.buy("lifetime")
        @JvmStatic fun onRestoreClicked(a: SubscribeActivity, view: View) = a.open(a.signIn, "$SITE/sign-in")

        /** Without a plan the home screen stays locked, so closing leaves the app. */
        @JvmStatic fun onCloseClicked(a: SubscribeActivity, view: View) = a.finishAffinity()

        /** The no-plan dialog: sign in, or close it and stay on the offer. */
        @JvmStatic fun onDialogClick(a: SubscribeActivity, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            if (which == DialogInterface.BUTTON_POSITIVE) onRestoreClicked(a, a.window.decorView)
        }

        @JvmStatic fun onPurchaseResult(a: SubscribeActivity, result: ActivityResult) = a.checkPlan()
        @JvmStatic fun onSignInResult(a: SubscribeActivity, result: ActivityResult) = a.checkPlan()
    }

    @Suppress("UNCHECKED_CAST")
    private val purchase = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), SubscribeCallback(this, 0) as ActivityResultCallback<ActivityResult>
    )

    @Suppress("UNCHECKED_CAST")
    private val signIn = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), SubscribeCallback(this, 1) as ActivityResultCallback<ActivityResult>
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.subscribe)
        BUTTONS.forEachIndexed { kind, id -> findViewById<View>(id)!!.setOnClickListener(SubscribeClickListener(this, kind)) }
    }

    private fun buy(plan: String) = open(purchase, "$SITE/subscribe/$plan")

    private fun open(launcher: androidx.activity.result.ActivityResultLauncher<Intent>, url: String) {
        try {
            launcher.launch(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            PhoneLauncher.showToast(this)
        }
    }

    /** Pulls the website's answer; with a plan the lock lifts and the home screen comes back. */
    private fun checkPlan() {
        Toast.makeText(this, R.string.subscribe_checking, Toast.LENGTH_SHORT).show()
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { pullWebsite(this@SubscribeActivity) }
            applyWebsiteSync(this@SubscribeActivity, null, null)
            if (Entitlements.hasPlan(this@SubscribeActivity)) {
                setResult(RESULT_OK)
                finish()
                return@launch
            }
            val listener = DialogClickListener(4, this@SubscribeActivity)
            MaterialAlertDialogBuilder(this@SubscribeActivity)
                .setTitle(R.string.subscribe_no_plan_title)
                .setMessage(R.string.subscribe_no_plan)
                .setPositiveButton(R.string.subscribe_sign_in, listener)
                .setNegativeButton(R.string.common_close, listener)
                .show()
        }
    }
}
