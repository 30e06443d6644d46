package com.fentaza.chiami.ui

import android.view.View

/** Shows and shares where the phone is. */
class FindMeActivity : BaseActivity() {
    companion object {
        @JvmStatic fun onFirstButtonClick(a: FindMeActivity, view: View): Unit = throw NotImplementedError("issue 8")
        @JvmStatic fun onSecondButtonClick(a: FindMeActivity, view: View): Unit = throw NotImplementedError("issue 8")
        @JvmStatic fun onThirdButtonClick(a: FindMeActivity, view: View): Unit = throw NotImplementedError("issue 8")
        @JvmStatic fun onLocationPermissionsResult(a: FindMeActivity, results: Map<String, Boolean>): Unit = throw NotImplementedError("issue 8")
    }
}
