package com.fentaza.chiami.ui

import android.view.View
import app.contacts.Face

/** Pages of faces on the home screen. */
class FacePagerAdapter {
    companion object {
        // A face on a page is tapped and long-pressed as on the wall: the home screen's own paths.
        @JvmStatic fun invokeFaceTapped(adapter: FacePagerAdapter, face: Face, view: View): Unit =
            OnFaceTapped(view.context as FaceWallActivity)(face)
        @JvmStatic fun invokeFaceLongPressed(adapter: FacePagerAdapter, face: Face, view: View): Boolean {
            OpenFaceSettings(view.context as FaceWallActivity)(face)
            return true
        }
    }
}
