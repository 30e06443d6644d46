package com.fentaza.chiami.ui

import android.view.View

/** The owner's emergency information. */
class EmergencyInfoActivity : BaseActivity() {
    companion object {
        @JvmStatic fun onButtonClick(a: EmergencyInfoActivity, view: View): Unit = throw NotImplementedError("issue 8")
    }
}
