package com.fentaza.chiami.ui

import android.view.View
import app.contacts.Face

/** Pages of faces on the home screen. */
class FacePagerAdapter {
    companion object {
        @JvmStatic fun invokeFaceTapped(adapter: FacePagerAdapter, face: Face, view: View): Unit = throw NotImplementedError("issue 4")
        @JvmStatic fun invokeFaceLongPressed(adapter: FacePagerAdapter, face: Face, view: View): Boolean = throw NotImplementedError("issue 4")
    }
}
