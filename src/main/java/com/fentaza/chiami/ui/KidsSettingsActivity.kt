package com.fentaza.chiami.ui

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.CompoundButton
import androidx.activity.result.ActivityResult

/** Kids mode: daily limit, PIN, bedtime, apps, reset, and turning kids mode on or off. */
class KidsSettingsActivity : BaseActivity() {
    companion object {
        @JvmStatic fun onButtonClick(a: KidsSettingsActivity, view: View): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun runClickAction(action: () -> Unit, view: View) = action()
        @JvmStatic fun onSettingsResult(a: KidsSettingsActivity, result: ActivityResult): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onSwitchToggled(a: KidsSettingsActivity, button: CompoundButton, checked: Boolean): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onConfirm(activity: Activity, onDone: () -> Unit, dialog: DialogInterface, which: Int): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onDismiss(activity: Activity, onDone: () -> Unit, dialog: DialogInterface, which: Int): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onLimitChosen(a: KidsSettingsActivity, options: IntArray, dialog: DialogInterface, which: Int): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onResetConfirmed(a: KidsSettingsActivity, dialog: DialogInterface, which: Int): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onDisableConfirmed(a: KidsSettingsActivity, dialog: DialogInterface, which: Int): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun showLimitDialog(a: KidsSettingsActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun showPinDialog(a: KidsSettingsActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun showBedtimeDialog(a: KidsSettingsActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun showAppsDialog(a: KidsSettingsActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun resetLimits(a: KidsSettingsActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun disableKidsMode(a: KidsSettingsActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun enableKidsMode(a: KidsSettingsActivity): Any = throw NotImplementedError("issue 10")
    }
}
