package com.fentaza.chiami.ui

import android.view.View
import androidx.activity.result.ActivityResult

/** The family members (AppPrefs' family group): add, order and remove them. */
class FamilyActivity : BaseActivity() {
    companion object {
        @JvmStatic fun onAddMemberClicked(a: FamilyActivity, view: View): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onBackClicked(a: FamilyActivity, view: View) = a.finish()
        @JvmStatic fun onAddMemberResult(a: FamilyActivity, result: ActivityResult): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onPermissionsResult(a: FamilyActivity, results: Map<String, Boolean>): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onPositionSelected(a: FamilyActivity, position: Int): Any = throw NotImplementedError("issue 10")
    }
}
