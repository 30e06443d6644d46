/*
 * Shows the invitation text from resources and shares it as plain text through the system chooser.
 */
package com.fentaza.chiami.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.lock.PhoneLauncher
import com.fentaza.chiami.R

/** Invites family to the app: the invitation text, sent through any app that shares text. */
class InviteActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.invite)
        val text = getString(R.string.invite_text)
        requireViewById<TextView>(R.id.inviteText).text = text
        val send = requireViewById<Button>(R.id.inviteSendButton)
        // The listener gets the text and the button, so the click handler can reuse the button's
        // label.
        send.setOnClickListener(ActionClickListener(this, text, send))
    }

    companion object {
        @JvmStatic fun onInviteClicked(a: InviteActivity, text: String, button: Button, view: View) {
            val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
            // The chooser is titled with the button's label; if it cannot be started, a toast is
            // shown.
            if (!PhoneLauncher.startIntent(a, Intent.createChooser(share, button.text))) PhoneLauncher.showToast(a)
        }
    }
}
