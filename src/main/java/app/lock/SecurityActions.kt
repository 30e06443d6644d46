package app.lock

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.CancellationSignal
import app.callback.ClickAction
import app.core2.BiometricAuthCallback
import com.fentaza.chiami.ui.BaseActivity
import com.fentaza.chiami.ui.FaceWallActivity

/**
 * SecurityActions — biometric prompt, owner-exit reset and Home routing.
 */

object SecurityActions {

    /**
     * True when a BiometricPrompt can be offered: [android.os.Build.VERSION_CODES.R]+ and a
     * sensor that can authenticate ([android.hardware.biometrics.BiometricManager.BIOMETRIC_SUCCESS]).
     */

    @JvmStatic
    fun isBiometricAvailable (activity: BaseActivity): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
          activity.getSystemService (BiometricManager::class.java)?.canAuthenticate (
            BiometricManager.Authenticators.BIOMETRIC_WEAK
          ) == BiometricManager.BIOMETRIC_SUCCESS

    /**
     * Show the system biometric prompt; the result goes to [callback] through
     * [BiometricAuthCallback]. Does nothing below Android R.
     */
    @JvmStatic
    fun authenticate (
      activity: BaseActivity,
      title: String,
      negative: String,
      callback: ClickAction
    ) {
        // This is the same API 30 floor as isBiometricAvailable, so the prompt only appears where
        // availability can be checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return

        // The result callbacks run on the main thread through the activity's mainExecutor.
        BiometricPrompt
          .Builder (activity)
          .setTitle (title)
          .setNegativeButton (negative, activity.mainExecutor) { _, _ -> }
          .build()
          .authenticate (CancellationSignal(), activity.mainExecutor, BiometricAuthCallback (callback))
    }

    /** Clear the owner-exit preferences. */

    @JvmStatic
    fun clearOwnerExit (activity: FaceWallActivity) {
        // clear() removes every key in this preferences file. apply() writes it asynchronously.
        activity.getSharedPreferences ("chiami_owner_exit", Context.MODE_PRIVATE).edit().clear().apply()
    }

    /**
     * Press HOME ourselves: queries every home-category activity and starts the first one that is
     * neither this app nor the system settings.
     * Returns true if a home launcher was started, false if none was found or it could not start.
     */

    @JvmStatic
    fun goHome (activity: FaceWallActivity): Boolean {
        val homeIntent =
          Intent (Intent.ACTION_MAIN).addCategory (Intent.CATEGORY_HOME)
        val ourselves =
          activity.packageName
        // The first match in query order wins. MATCH_DEFAULT_ONLY keeps only activities that can
        // answer the implicit HOME intent.
        val home =
          activity.packageManager
            .queryIntentActivities (homeIntent, PackageManager.MATCH_DEFAULT_ONLY)
            .map { it.activityInfo }                      // ResolveInfo -> ActivityInfo, for a readable filter
            .filter { it.packageName != ourselves }       // never ourselves
            .filter { it.packageName != "com.android.settings" }
            .firstOrNull()
        // The component is set explicitly, so no launcher chooser appears. A failed start returns
        // false.
        return home?.let {
              try {
                  activity.startActivity (
                    Intent (homeIntent)
                    .setComponent (ComponentName (it.packageName, it.name))
                    .addFlags (Intent.FLAG_ACTIVITY_NEW_TASK)
                  )
                  true
              }
              catch (e: Exception) {
                  false
              }
          } ?: false
    }
}
