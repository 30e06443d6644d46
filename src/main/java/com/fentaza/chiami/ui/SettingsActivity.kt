package com.fentaza.chiami.ui

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.activity.result.ActivityResult
import app.contacts.AppMode
import app.contacts.StoreConfig

/** The app's settings: app mode, theme, faces per page, hold time, owner and emergency details. */
class SettingsActivity : BaseActivity() {
    companion object {
        @JvmStatic fun onButtonClick(a: SettingsActivity, view: View): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun runClickAction(action: () -> Unit, view: View) = action()
        @JvmStatic fun onAppModeChosen(a: SettingsActivity, mode: AppMode): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun onStoreConfigLoaded(a: SettingsActivity, config: StoreConfig): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun onModeChosen(modes: Array<AppMode>, current: AppMode, a: SettingsActivity, dialog: DialogInterface, which: Int): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onTextEntered(onText: (String) -> Unit, field: EditText, a: SettingsActivity, dialog: DialogInterface, which: Int): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onFirstDialogClick(a: SettingsActivity, dialog: DialogInterface, which: Int): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onSecondDialogClick(a: SettingsActivity, dialog: DialogInterface, which: Int): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onThirdDialogClick(a: SettingsActivity, dialog: DialogInterface, which: Int): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onFourthDialogClick(a: SettingsActivity, dialog: DialogInterface, which: Int): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onFifthDialogClick(a: SettingsActivity, dialog: DialogInterface, which: Int): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun firstToggleAction(a: SettingsActivity, on: Boolean): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun secondToggleAction(a: SettingsActivity, on: Boolean): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun onNumberChosen(a: SettingsActivity, number: Int): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun onFirstResult(a: SettingsActivity, result: ActivityResult): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onSecondResult(a: SettingsActivity, result: ActivityResult): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onThirdResult(a: SettingsActivity, result: ActivityResult): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onFourthResult(a: SettingsActivity, result: ActivityResult): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onFifthResult(a: SettingsActivity, result: ActivityResult): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onSixthResult(a: SettingsActivity, result: ActivityResult): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onSeventhResult(a: SettingsActivity, result: ActivityResult): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onEighthResult(a: SettingsActivity, result: ActivityResult): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onFirstTextEntered(a: SettingsActivity, text: String): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun onSecondTextEntered(a: SettingsActivity, text: String): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun firstSettingAction(a: SettingsActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun secondSettingAction(a: SettingsActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun thirdSettingAction(a: SettingsActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun fourthSettingAction(a: SettingsActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun fifthSettingAction(a: SettingsActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun sixthSettingAction(a: SettingsActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun seventhSettingAction(a: SettingsActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun eighthSettingAction(a: SettingsActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun ninthSettingAction(a: SettingsActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun tenthSettingAction(a: SettingsActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun eleventhSettingAction(a: SettingsActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun twelfthSettingAction(a: SettingsActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun thirteenthSettingAction(a: SettingsActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun fourteenthSettingAction(a: SettingsActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun fifteenthSettingAction(a: SettingsActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun sixteenthSettingAction(a: SettingsActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun seventeenthSettingAction(a: SettingsActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun eighteenthSettingAction(a: SettingsActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun nineteenthSettingAction(a: SettingsActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun twentiethSettingAction(a: SettingsActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun twentyFirstSettingAction(a: SettingsActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun twentySecondSettingAction(a: SettingsActivity): Any = throw NotImplementedError("issue 10")
    }
}
