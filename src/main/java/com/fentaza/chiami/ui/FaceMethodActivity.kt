package com.fentaza.chiami.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import app.contacts.Face
import app.contacts.Mode
import app.contacts.ReachMethod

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

        @JvmStatic fun onModeClicked(a: FaceMethodActivity, mode: Mode, method: ReachMethod, view: View): Unit = throw NotImplementedError("issue 5")
        @JvmStatic fun runClickAction(action: () -> Unit, view: View) = action()
        @JvmStatic fun onDialogClick(a: FaceMethodActivity, dialog: DialogInterface, which: Int): Unit = throw NotImplementedError("issue 5")
        @JvmStatic fun onMethodSelected(a: FaceMethodActivity, method: ReachMethod): Any = throw NotImplementedError("issue 5")
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // A plain screen that opens; its own views come with issue 5.
        setTitle(com.fentaza.chiami.R.string.title_face_method)
        setContentView(android.widget.TextView(this).apply { text = title })
    }
}
