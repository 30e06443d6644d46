package com.fentaza.chiami.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import app.contacts.KidsSafety
import app.lock.PhoneLauncher
import com.fentaza.chiami.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Asks for Family Link supervision before Kids mode runs. A result that is not OK with the
 * boolean extra "use_standard" set switches the phone back to standard mode.
 */
class FamilyLinkRequiredActivity : BaseActivity() {
    companion object {
        private const val FAMILY_LINK = "com.google.android.apps.kids.familylinkhelper"
        private val BUTTONS = intArrayOf(
            R.id.familyLinkOpenButton, R.id.familyLinkInstallButton, R.id.familyLinkHelpButton, R.id.familyLinkCloseButton,
        )

        @JvmStatic
        fun intent(context: Context): Intent = Intent(context, FamilyLinkRequiredActivity::class.java)

        /** Opens Family Link; coming back checks the supervision again. */
        @JvmStatic fun onOpenFamilyLinkClicked(a: FamilyLinkRequiredActivity, view: View) {
            val open = a.packageManager.getLaunchIntentForPackage(FAMILY_LINK)
            if (open == null) PhoneLauncher.showToast(a) else a.familyLink.launch(open)
        }

        /** The store page of Family Link (the market link, else the web page). */
        @JvmStatic fun onInstallFamilyLinkClicked(a: FamilyLinkRequiredActivity, view: View) {
            if (!KidsSafety.openStorePage(a, FAMILY_LINK)) PhoneLauncher.showToast(a)
        }

        @JvmStatic fun onHelpClicked(a: FamilyLinkRequiredActivity, view: View) {
            MaterialAlertDialogBuilder(a)
                .setTitle(R.string.family_link_title)
                .setMessage(R.string.family_link_help_text)
                .setPositiveButton(R.string.common_ok, null)
                .show()
        }

        /** Gives up on Kids mode: the home screen switches back to standard mode. */
        @JvmStatic fun onCloseClicked(a: FamilyLinkRequiredActivity, view: View) {
            a.setResult(RESULT_CANCELED, Intent().putExtra("use_standard", true))
            a.finish()
        }

        @JvmStatic fun onFamilyLinkResult(a: FamilyLinkRequiredActivity, result: ActivityResult) {
            if (KidsSafety.isFamilyLinkActive(a)) {
                a.setResult(RESULT_OK)
                a.finish()
            } else {
                Toast.makeText(a, R.string.family_link_not_set_up, Toast.LENGTH_LONG).show()
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private val familyLink = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), BaseResultHandler(this, 0) as ActivityResultCallback<ActivityResult>
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.family_link_required)
        BUTTONS.forEachIndexed { kind, id -> findViewById<View>(id)!!.setOnClickListener(FamilyLinkClickListener(this, kind)) }
    }

    /** Back from the store, Family Link may be there now. */
    override fun onResume() {
        super.onResume()
        showButtons()
    }

    /** Open when Family Link is installed, install when it isn't. */
    private fun showButtons() {
        val installed = KidsSafety.isFamilyLinkInstalled(this)
        findViewById<View>(R.id.familyLinkOpenButton)!!.visibility = if (installed) View.VISIBLE else View.GONE
        findViewById<View>(R.id.familyLinkInstallButton)!!.visibility = if (installed) View.GONE else View.VISIBLE
    }
}
