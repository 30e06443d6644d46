package com.fentaza.chiami.ui

import android.content.Context
import android.content.Intent
import app.contacts.Face
import app.contacts.Mode

/**
 * Shows one person's ways to reach them for a mode (call, message, video) and remembers the
 * chosen one (setFaceMethod).
 */
class FaceMethodActivity : BaseActivity() {

    companion object {
        const val EXTRA_CONTACT_ID = "contact_id"
        const val EXTRA_MODE = "mode"

        @JvmStatic
        fun intentFor(context: Context, face: Face, mode: Mode): Intent =
            Intent(context, FaceMethodActivity::class.java)
                .putExtra(EXTRA_CONTACT_ID, face.contactId)
                .putExtra(EXTRA_MODE, mode.name)
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        throw NotImplementedError("issue 5")
    }
}
