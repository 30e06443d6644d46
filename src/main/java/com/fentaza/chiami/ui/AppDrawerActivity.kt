package com.fentaza.chiami.ui

import android.view.View
import app.contacts.LaunchableApp

/** All the phone's apps, for leaving the home screen by hand. */
class AppDrawerActivity : BaseActivity() {
    companion object {
        @JvmStatic fun onButtonClick(a: AppDrawerActivity, view: View): Unit = throw NotImplementedError("issue 9")
        @JvmStatic fun loadInstalledApps(a: AppDrawerActivity): Any = throw NotImplementedError("issue 9")
        @JvmStatic fun onAppSelected(a: AppDrawerActivity, app: LaunchableApp): Any = throw NotImplementedError("issue 9")
    }
}
