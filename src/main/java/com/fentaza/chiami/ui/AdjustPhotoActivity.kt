package com.fentaza.chiami.ui

import android.view.View

/** Crops and places a face photo: zoom, turn and move it, then save or cancel. */
class AdjustPhotoActivity : BaseActivity() {
    companion object {
        @JvmStatic fun onCancelClick(a: AdjustPhotoActivity, view: View): Unit = throw NotImplementedError("issue 5")
        @JvmStatic fun onSaveClick(a: AdjustPhotoActivity, view: View): Unit = throw NotImplementedError("issue 5")
        @JvmStatic fun zoomOutPhoto(a: AdjustPhotoActivity): Any = throw NotImplementedError("issue 5")
        @JvmStatic fun zoomInPhoto(a: AdjustPhotoActivity): Any = throw NotImplementedError("issue 5")
        @JvmStatic fun turnPhoto(a: AdjustPhotoActivity): Any = throw NotImplementedError("issue 5")
        @JvmStatic fun movePhotoLeft(a: AdjustPhotoActivity): Any = throw NotImplementedError("issue 5")
        @JvmStatic fun movePhotoUp(a: AdjustPhotoActivity): Any = throw NotImplementedError("issue 5")
        @JvmStatic fun movePhotoDown(a: AdjustPhotoActivity): Any = throw NotImplementedError("issue 5")
        @JvmStatic fun movePhotoRight(a: AdjustPhotoActivity): Any = throw NotImplementedError("issue 5")
        @JvmStatic fun runClickAction(action: () -> Unit, view: View) = action()
    }
}
