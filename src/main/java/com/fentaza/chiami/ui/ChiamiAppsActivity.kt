package com.fentaza.chiami.ui

import android.view.View
import app.contacts.FentaZa
import app.contacts.FreeFentaZa

/** The app's own apps, to open or install. */
class ChiamiAppsActivity : BaseActivity() {

    /** The slides of the app's own apps. */
    class SlideAdapter {
        companion object {
            @JvmStatic fun onSlideClick(app: FentaZa, a: ChiamiAppsActivity, view: View): Unit = throw NotImplementedError("issue 9")
        }
    }

    companion object {
        @JvmStatic fun onAppClicked(a: ChiamiAppsActivity, app: FreeFentaZa, label: String, view: View): Unit = throw NotImplementedError("issue 9")
        @JvmStatic fun onButtonClick(a: ChiamiAppsActivity, view: View): Unit = throw NotImplementedError("issue 9")
        @JvmStatic fun onFreeAppClick(a: ChiamiAppsActivity, app: FreeFentaZa, view: View): Unit = throw NotImplementedError("issue 9")
    }
}
