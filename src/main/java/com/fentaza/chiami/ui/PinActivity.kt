package com.fentaza.chiami.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

/**
 * The PIN screen. Started for a result: in "set" mode it stores a new PIN, in "verify" mode it
 * checks the stored one. RESULT_OK means the PIN was set or verified; result code 2 means the user
 * chose the screen's other action instead of entering the PIN.
 */
class PinActivity : BaseActivity() {

    companion object {
        const val EXTRA_MODE = "pin_mode"
        const val MODE_SET = "set"
        const val MODE_VERIFY = "verify"

        @JvmStatic
        fun setPinIntent(context: Context): Intent =
            Intent(context, PinActivity::class.java).putExtra(EXTRA_MODE, MODE_SET)

        @JvmStatic
        fun verifyPinIntent(context: Context): Intent =
            Intent(context, PinActivity::class.java).putExtra(EXTRA_MODE, MODE_VERIFY)

        @JvmStatic fun onPinEditorAction(a: PinActivity, view: TextView, actionId: Int, event: KeyEvent?): Boolean = throw NotImplementedError("issue 5")
        @JvmStatic fun onConfirmClicked(a: PinActivity, view: View): Unit = throw NotImplementedError("issue 5")
        @JvmStatic fun onCancelClicked(a: PinActivity, view: View): Unit = throw NotImplementedError("issue 5")
        @JvmStatic fun onBiometricNegativeClick(dialog: DialogInterface, which: Int): Unit = throw NotImplementedError("issue 5")
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // A plain screen that opens; its own views come with issue 5.
        setTitle(com.fentaza.chiami.R.string.title_pin)
        setContentView(android.widget.TextView(this).apply { text = title })
    }
}
