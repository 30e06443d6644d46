package com.fentaza.chiami.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.CancellationSignal
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import app.contacts.hashPin
import app.contacts.hexByte
import app.core2.BiometricAuthCallback
import app.lock.SecurityActions
import com.fentaza.chiami.R
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * The PIN screen. Started for a result: in "set" mode it stores a new PIN, in "verify" mode it
 * checks the stored one. RESULT_OK means the PIN was set or verified; result code 2 means the user
 * chose the screen's other action instead of entering the PIN.
 */
class PinActivity : BaseActivity() {

    private lateinit var pinField: EditText
    private val setting get() = intent.getStringExtra(EXTRA_MODE) == MODE_SET

    companion object {
        const val EXTRA_MODE = "pin_mode"
        const val MODE_SET = "set"
        const val MODE_VERIFY = "verify"
        /** The result of the cancel button: the caller may offer its other action (the kids' games). */
        const val RESULT_OTHER = 2

        @JvmStatic
        fun setPinIntent(context: Context): Intent =
            Intent(context, PinActivity::class.java).putExtra(EXTRA_MODE, MODE_SET)

        @JvmStatic
        fun verifyPinIntent(context: Context): Intent =
            Intent(context, PinActivity::class.java).putExtra(EXTRA_MODE, MODE_VERIFY)

        @JvmStatic fun onPinEditorAction(a: PinActivity, view: TextView, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId != EditorInfo.IME_ACTION_DONE && event?.keyCode != KeyEvent.KEYCODE_ENTER) return false
            a.confirm()
            return true
        }
        @JvmStatic fun onConfirmClicked(a: PinActivity, view: View) = a.confirm()
        @JvmStatic fun onCancelClicked(a: PinActivity, view: View) {
            a.setResult(RESULT_OTHER)
            a.finish()
        }
        /** "Use the PIN" on the fingerprint prompt: the prompt closes and the PIN field stays. */
        @JvmStatic fun onBiometricNegativeClick(dialog: DialogInterface, which: Int) = Unit

        /** The PIN as AppPrefs stores it: the hex of [hashPin] with the stored salt. */
        private fun hex(bytes: ByteArray) = bytes.joinToString("", transform = hexByte)
        private fun prefs(c: Context) = c.applicationContext.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pin)
        setTitle(R.string.title_pin)
        requireViewById<TextView>(R.id.titleText).setText(if (setting) R.string.pin_set_title else R.string.pin_verify_title)
        pinField = requireViewById(R.id.pinField)
        pinField.setOnEditorActionListener(BaseEditorActionListener(this, 1))
        requireViewById<View>(R.id.confirmButton).setOnClickListener(PinClickListener(this, 0))
        requireViewById<View>(R.id.cancelButton).setOnClickListener(PinClickListener(this, 1))
        if (!setting && savedInstanceState == null && SecurityActions.isBiometricAvailable(this)) askFingerprint()
    }

    private fun askFingerprint() {
        val builder = BiometricPromptHelper.newBuilder(this).setTitle(getString(R.string.pin_verify_title))
        BiometricPromptHelper.setNegativeButton(builder, getString(R.string.pin_use_pin), mainExecutor, PinDialogClickListener(0))
        builder.build().authenticate(CancellationSignal(), mainExecutor, BiometricAuthCallback { succeed() })
    }

    private fun confirm() {
        val pin = pinField.text.toString().trim()
        if (setting) {
            if (pin.length < 4) { pinField.error = getString(R.string.pin_too_short); return }
            val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
            prefs(this).edit().putString("pin_salt", hex(salt)).putString("pin_hash", hex(hashPin(pin, salt))).apply()
            succeed()
            return
        }
        val salt = prefs(this).getString("pin_salt", "").orEmpty().chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        val stored = prefs(this).getString("pin_hash", "").orEmpty()
        if (MessageDigest.isEqual(hex(hashPin(pin, salt)).toByteArray(), stored.toByteArray())) {
            succeed()
        } else {
            pinField.text.clear()
            pinField.error = getString(R.string.pin_wrong)
        }
    }

    private fun succeed() {
        setResult(RESULT_OK)
        finish()
    }
}
