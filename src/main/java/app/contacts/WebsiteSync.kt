package app.contacts

import com.fentaza.chiami.ui.BaseActivity
import org.json.JSONObject

// The owner's website: the photos, numbers and settings set up there, pulled on each home-screen
// resume (FaceWallActivity.refreshFromWebsite).

/** Pulls the website's changes over the network; blocking, so it runs off the main thread. */
fun pullWebsite(activity: BaseActivity): Unit = throw NotImplementedError("issue 4")

/** Applies the pulled changes on the main thread. */
fun applyWebsiteSync(activity: BaseActivity, faces: JSONObject?, settings: JSONObject?): Unit =
    throw NotImplementedError("issue 4")

/** Pulls an app-mode change made on the website; true when the mode changed. Blocking. */
fun pullAppModeChange(activity: BaseActivity): Boolean = throw NotImplementedError("issue 4")
