package app.core2

import android.hardware.biometrics.BiometricPrompt
import app.callback.ClickAction

/** Runs [action] once the biometric prompt succeeds; errors and failed tries do nothing. */
class BiometricAuthCallback(private val action: ClickAction) : BiometricPrompt.AuthenticationCallback() {
    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult?) {
        action.perform()
    }
}
