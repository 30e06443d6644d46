package app.lock

import com.fentaza.chiami.ui.FaceWallActivity

/**
 * The owner's away window on the home screen's return: a home press inside it is passed on to the
 * phone's own launcher, and any other return ends it.
 */
object OwnerExitGate {
    /** Hands the home press to the phone's own launcher; false when none could be started. */
    @JvmStatic
    fun forwardHome(activity: FaceWallActivity): Boolean = SecurityActions.goHome(activity)

    /** Ends the away window. */
    @JvmStatic
    fun clear(activity: FaceWallActivity) = SecurityActions.clearOwnerExit(activity)
}
