package com.fentaza.chiami.ui

import android.view.View
import app.contacts.LaunchableApp

/** The rows of the all-apps list (AppDrawerActivity). */
class AppDrawerAdapter {
    companion object {
        @JvmStatic fun onAppClick(adapter: AppDrawerAdapter, app: LaunchableApp, view: View): Unit = throw NotImplementedError("issue 9")

        /** A long press hands the app to [onLongPress]. */
        @JvmStatic fun onAppLongClick(onLongPress: (LaunchableApp) -> Unit, app: LaunchableApp, view: View): Boolean {
            onLongPress(app)
            return true
        }
    }
}
