package com.fentaza.chiami.ui

import android.view.View
import android.widget.Button

/** Invites family to the app. */
class InviteActivity : BaseActivity() {
    companion object {
        @JvmStatic fun onInviteClicked(a: InviteActivity, text: String, button: Button, view: View): Unit = throw NotImplementedError("issue 9")
    }
}
