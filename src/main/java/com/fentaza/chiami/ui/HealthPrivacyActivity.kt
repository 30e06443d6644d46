package com.fentaza.chiami.ui

import android.view.View

/** Asks consent before health readings are read. */
class HealthPrivacyActivity : BaseActivity() {
    companion object {
        @JvmStatic fun onAcceptClicked(a: HealthPrivacyActivity, view: View): Unit = throw NotImplementedError("issue 11")
        @JvmStatic fun onDeclineClicked(a: HealthPrivacyActivity, view: View): Unit = throw NotImplementedError("issue 11")
    }
}
