package com.fentaza.chiami.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.contacts.LinkCategory
import app.contacts.UtilityLink

/** Useful links, filed by category. */
class UtilitiesActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun intent(context: Context): Intent = Intent(context, UtilitiesActivity::class.java)

        @JvmStatic fun finishFromButton(a: UtilitiesActivity, view: View) = a.finish()
        @JvmStatic fun runCardAction(action: () -> Unit, view: View) = action()
        @JvmStatic fun saveNewLink(name: EditText, a: UtilitiesActivity, url: EditText, category: LinkCategory, dialog: AlertDialog, view: View): Unit = throw NotImplementedError("issue 9")
        @JvmStatic fun setupAddDialog(dialog: AlertDialog, name: EditText, a: UtilitiesActivity, url: EditText, category: LinkCategory, shown: DialogInterface): Unit = throw NotImplementedError("issue 9")
        @JvmStatic fun openSecureUrl(a: UtilitiesActivity, url: String): Any = throw NotImplementedError("issue 9")
        @JvmStatic fun showWebsiteMenu(a: UtilitiesActivity, url: String): Any = throw NotImplementedError("issue 9")
        @JvmStatic fun openLinkSecure(a: UtilitiesActivity, link: UtilityLink): Any = throw NotImplementedError("issue 9")
        @JvmStatic fun showLinkMenu(a: UtilitiesActivity, link: UtilityLink): Any = throw NotImplementedError("issue 9")
        @JvmStatic fun askRemoveLink(a: UtilitiesActivity, link: UtilityLink): Any = throw NotImplementedError("issue 9")
    }
}
