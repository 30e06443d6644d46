package com.fentaza.chiami.ui

import android.view.View
import androidx.appcompat.app.AlertDialog
import app.databinding.InputFormViews

/** The user's favourite web links. */
class LinksActivity : BaseActivity() {
    companion object {
        @JvmStatic fun onSaveLinkClicked(form: InputFormViews, a: LinksActivity, dialog: AlertDialog, view: View): Unit = throw NotImplementedError("issue 9")
        @JvmStatic fun runClickAction(action: () -> Unit, view: View) = action()
    }
}
