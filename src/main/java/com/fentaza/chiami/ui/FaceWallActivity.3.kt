package com.fentaza.chiami.ui

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Space
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.contacts.AppMode
import app.contacts.ContactMethods
import app.contacts.Face
import app.contacts.LocalizedText
import app.contacts.Mode
import app.contacts.ReachMethod
import app.contacts.RemoteConfig
import app.contacts.UserMessage
import app.contacts.hasPin
import app.databinding.FaceWallBinding
import app.databinding.MainScreenViews
import app.lock.CountryCodeUtils
import app.lock.PhoneLauncher
import app.lock.SecurityActions
import app.schedule.DateRanges
import com.fentaza.chiami.R

/**
 * The wall of faces: tapping a face reaches that person in the current mode.
 */
class FaceWallActivity : BaseActivity() {

    private lateinit var binding: FaceWallBinding

    private var appMode = AppMode.STANDARD
    private var emailMode = false
    private var askedForCallPermission = false
    private var mode = Mode.CALL
    // The saved contacts and the ways to reach each of them, per stored contact.
    private var faces: List<Face> = emptyList()
    private var reachMethods: Map<Long, List<ReachMethod>> = emptyMap()
    private var reachLoaded = false
    private var pendingTap: Face? = null
    // Whether a notice is showing right now, so a second one is not opened over it.
    private var noticeShowing = false

    private val newPinLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { r -> onNewPinResult(r) }

    private val changePinLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
            if (r.resultCode == RESULT_OK) {
                // A new PIN is set only after the current one is verified; a cancelled check
                // leaves the PIN as it was.
                newPinLauncher.launch(PinActivity.setPinIntent(this))
            }
        }

    private val faceFlow = FaceFlow(this) { reloadFaces() }

    private val callPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            onCallPermissionResult(granted)
        }

    private companion object

    /** Shrinks the top row's buttons when together they are wider than the row. */
    private fun fitTopRowToWidth(layout: LinearLayout, v: MainScreenViews, density: Float) {
        val available = layout.width - layout.paddingLeft - layout.paddingRight
        // Before the row is laid out its width is 0, so nothing is changed.
        if (available > 0) {
            var needed = 0
            for (i in 0 until layout.childCount) {
                val child = layout.getChildAt(i)
                if (child !is Space && child.visibility != View.GONE) {
                    val lp = child.layoutParams as ViewGroup.MarginLayoutParams
                    // Both specs are UNSPECIFIED, giving the natural size. It is used only when
                    // lp.width is MATCH_PARENT or WRAP_CONTENT, both of which are negative.
                    child.measure(0, 0)
                    var width = lp.width
                    if (width <= 0) {
                        width = child.measuredWidth
                    }
                    needed += lp.marginStart + width + lp.marginEnd
                }
            }
            if (needed > available) {
                val labelPadding = (6 * density).toInt()
                v.headerLabel.setPadding(labelPadding, 0, labelPadding, 0)
                fitTopRowSize(density, v.btnSettings, 34)
                // The height defaults to the width, so btnSettings becomes 34dp square.
                fitTopRowSize(density, v.btnInvite, 40, 44)
                val pill = v.pillButton as ViewGroup
                // Keep only the pill's icon.
                pill.getChildAt(1)?.visibility = View.GONE
                val pillPadding = (10 * density).toInt()
                pill.setPadding(pillPadding, 0, pillPadding, 0)
                fitTopRowSize(density, v.btnTop911, 64, 44, 6)
                layout.requestLayout()
            }
        }
    }

    private fun fitTopRowSize(
        density: Float,
        view: View,
        widthDp: Int,
        heightDp: Int = widthDp,
        marginStartDp: Int = 0
    ) {
        val lp = view.layoutParams as ViewGroup.MarginLayoutParams
        lp.width = (widthDp * density).toInt()
        lp.height = (heightDp * density).toInt()
        lp.marginStart = (marginStartDp * density).toInt()
        view.layoutParams = lp
    }

    /**
     * Sets both top-row texts to 16sp, then, once laid out, shrinks them step by step
     * (not below 11dp) until each fits beside its panel's first child.
     */
    private fun fitTopRow2() {
        val v = binding.views
        val texts = listOf(v.subtitleText, v.titleText)
        val density = resources.displayMetrics.density
        texts.forEach { it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f) }
        // Runs after the next layout, so panel widths reflect the 16sp texts. Before layout a
        // panel's width is 0, and fitsTopRow counts that as fitting.
        v.overlay.post {
            var size = v.subtitleText.textSize
            val minPx = 11f * density
            // Shrinks by half a dp per step and stops at the first size that fits or once it
            // reaches 11dp. For example, at density 2 with 16sp giving 32px, the floor is 22px and
            // the steps are 1px, so there are at most 10 passes. Sizes are in px from here on, so
            // the floor is in dp, not sp.
            while (!fitsTopRow(v) && size > minPx) {
                size -= density / 2f
                texts.forEach { it.setTextSize(TypedValue.COMPLEX_UNIT_PX, size) }
            }
        }
    }

    /** Whether each text fits beside its panel's first child, at its current size. */
    private fun fitsTopRow(v: MainScreenViews): Boolean =
        listOf(v.rightPanel to v.subtitleText, v.leftPanel to v.titleText).all { (panel, text) ->
            if (panel.visibility != View.VISIBLE || panel.width <= 0) {
                true   // hidden or not laid out yet
            } else {
                // The budget is the panel's inner width minus its first child and the text's start
                // margin. For example, a 300px panel with 10px padding on each side, an 80px child
                // and an 8px margin leaves 192px.
                val budget = (panel.width - panel.paddingLeft - panel.paddingRight -
                    panel.getChildAt(0).width - (text.layoutParams as ViewGroup.MarginLayoutParams).marginStart)
                text.paint.measureText(text.text.toString()) <= budget
            }
        }

    private fun hasContactsPermission(): Boolean =
        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) ==
            PackageManager.PERMISSION_GRANTED

    // Hides the status bar; a swipe brings it back for a moment.
    @Suppress("DEPRECATION")
    private fun hideStatusBar() {
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.statusBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    private fun isOutside(view: View, event: MotionEvent): Boolean {
        val loc = IntArray(2)
        view.getLocationOnScreen(loc)
        // Both positions are in screen coordinates; a touch exactly on an edge counts as inside.
        return event.rawX < loc[0] || event.rawX > loc[0] + view.width ||
                event.rawY < loc[1] || event.rawY > loc[1] + view.height
    }

    /** Records an absence, then leaves for the phone's own home screen or, failing that, the app drawer. */
    private fun leaveToPhoneHome() {
        getSharedPreferences("chiami_owner_exit", MODE_PRIVATE).edit()
            // Away for 10 minutes.
            .putLong("away_until_elapsed", SystemClock.elapsedRealtime() + 600000L)
            .putInt("away_boot_count", Settings.Global.getInt(contentResolver, "boot_count", -1)).apply()
        if (!SecurityActions.goHome(activity = this)) {
            SecurityActions.clearOwnerExit(activity = this)
            startActivity(Intent(this, AppDrawerActivity::class.java))
        }
    }

    /** Switches the home screen entry off and opens the subscription screen. */
    private fun lockForNoPlan() {
        val name = ComponentName(packageName, "com.fentaza.chiami.HomeEntry")
        try {
            // The setting is written only when it would change. DONT_KILL_APP keeps this process
            // alive so the subscription screen below still starts.
            if (packageManager.getComponentEnabledSetting(name) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                packageManager.setComponentEnabledSetting(
                    name,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
                )
            }
        } catch (e: Exception) {
            // A failure is only logged; the subscription screen opens regardless.
            Log.w("Chiami/Home", "Could not change the home screen entry", e)
        }
        startActivity(SubscribeActivity.intent(this))
    }

    private fun managePin() {
        if (hasPin(this)) {
            changePinLauncher.launch(PinActivity.verifyPinIntent(this))
            return
        }
        newPinLauncher.launch(PinActivity.setPinIntent(this))
    }

    private fun maybeAskForCallPermission() {
        // Asks at most once per activity instance, and only when there are faces and the
        // permission is not yet granted.
        if (askedForCallPermission || faces.isEmpty() ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // The flag is set before launching, so a second call while the dialog is up does not ask
        // again.
        askedForCallPermission = true
        callPermissionLauncher.launch(Manifest.permission.CALL_PHONE)
    }

    private fun maybeShowWebsiteNotice() {
        if (isFinishing || noticeShowing) return
        val prefs = getSharedPreferences("chiami_notices", MODE_PRIVATE)

        // An update notice, at most once a day, when the config or the update check knows of a
        // version newer than this build's version code (18).
        val requiredFloor = maxOf(
            RemoteConfig.loadConfigSnapshot(this).optInt("min_version_code", 0),
            applicationContext.getSharedPreferences("chiami_updates", MODE_PRIVATE).getInt("latest_code", 0)
        )

        if (requiredFloor > 18) {
            // A whole-day count since the epoch in UTC (86,400,000 ms per day), so the day changes
            // at UTC midnight, not local midnight.
            val day = System.currentTimeMillis() / (24 * 60 * 60 * 1000L)
            if (prefs.getLong("update_shown_day", -1L) != day) {
                // Saved before showing, so a dismissed notice still waits until the next day.
                prefs.edit().putLong("update_shown_day", day).apply()
                val title = LocalizedText.get(
                    RemoteConfig.loadConfigSnapshot(this).optJSONObject("update")?.opt("title")
                ).ifBlank { getString(R.string.notice_update_title) }
                val body = LocalizedText.get(
                    RemoteConfig.loadConfigSnapshot(this).optJSONObject("update")?.opt("body")
                ).ifBlank { getString(R.string.notice_update_body) }
                showNotice(title, body, getString(R.string.action_update_now)) {
                    startActivity(UpdateActivity.intent(this))
                }
                // On a day the update notice shows, no message is shown.
                return
            }
        }

        // The stored set is not changed in place; a new set is written below.
        val seen = prefs.getStringSet("seen_messages", emptySet()) ?: emptySet()
        val currentMode = appMode
        val messagesArr = RemoteConfig.loadConfigSnapshot(this).optJSONArray("messages")
        val messages = if (messagesArr == null) {
            emptyList()
        } else {
            val deviceCountry = CountryCodeUtils.getDeviceCountryCode(this)
            val active = ArrayList<UserMessage>()
            for (i in 0 until messagesArr.length()) {
                val o = messagesArr.optJSONObject(i) ?: continue
                val id = RemoteConfig.optTrimmedString(o, "id")
                // A message needs a non-empty id and a current date range.
                if (id.isEmpty() || !DateRanges.isCurrent(RemoteConfig.dateRangeFromJson(o))) continue
                val countries = RemoteConfig.toStringList(o.optJSONArray("countries"))
                // An empty list or "*" matches every country.
                if (countries.isNotEmpty() && "*" !in countries && deviceCountry !in countries) continue
                val modes = RemoteConfig.toStringList(o.optJSONArray("modes"))
                // Modes are matched against the AppMode constant's name.
                if (modes.isNotEmpty() && currentMode.name !in modes) continue
                val title = LocalizedText.get(o.opt("title"))
                val body = LocalizedText.get(o.opt("body"))
                if (title.isBlank() && body.isBlank()) continue
                // Only https links are kept. Without a link the notice gets no action button.
                val link = o.optString("link").trim().takeIf { it.startsWith("https://") }
                active += UserMessage(id, title, body, link)
            }
            active
        }
        // Messages are taken in config order; if all have been seen, nothing is shown.
        val notice = messages.firstOrNull { it.id !in seen } ?: return

        // Show only the first unseen message, and remember it as seen.
        prefs.edit().putStringSet("seen_messages", seen + notice.id).apply()
        val title = notice.title.ifBlank { getString(R.string.notice_no_title) }
        val link = notice.link
        showNotice(
            title,
            notice.body,
            link?.let { getString(R.string.website_notice_action) }
        ) {
            openWebsiteLink(link, this)
        }
    }

    /** Opens a notice link, or reports that nothing on the phone can open it. */
    private fun openWebsiteLink(link: String?, activity: FaceWallActivity) {
        link ?: return
        if (!PhoneLauncher.startIntent(activity, Intent(Intent.ACTION_VIEW, Uri.parse(link)))) {
            PhoneLauncher.showToast(activity)
        }
    }

    private fun onNewPinResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            Toast.makeText(this, R.string.toast_parent_access, Toast.LENGTH_LONG).show()
        }
    }

    // Message shown when the current mode has no way to reach the face.
    private fun noWayMessageFor(face: Face): String {
        val res = when (mode) {
            Mode.CALL -> 2131755990
            Mode.MESSAGE -> 2131755993
            else -> 2131755991
        }
        return getString(res, face.name)
    }

    // Keeps the view above the system bars: its bottom margin is the base margin plus their height.
    private fun applyBottomInset(baseMargin: Int, v: View, wi: WindowInsetsCompat): WindowInsetsCompat {
        // The insets are returned unconsumed, so other views still receive them.
        val bottom = wi.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
        (v.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = baseMargin + bottom
        v.requestLayout()
        return wi
    }

    private fun onSetupClicked(view: View) {
        openSetup()
    }

    fun onFaceTapped(face: Face) {
        val id = face.id
        // A negative id marks the "add a face" tile.
        if (id < 0L) {
            faceFlow.startAdd(true)
            return
        }
        if (emailMode) {
            emailFace(face)
            return
        }
        if (!hasContactsPermission()) {
            showContactsNeeded()
            return
        }
        if (!reachLoaded) {
            // Taps before the reach methods load are held here, and a later tap replaces an
            // earlier one.
            pendingTap = face
            return
        }
        // A face with no stored methods is given an empty list, and pick decides what follows.
        val methods = reachMethods[id] ?: emptyList()
        val method = ContactMethods.pick(this, id, methods, mode)
        if (method == null) {
            showCannotReach(face, noWayMessageFor(face))
            return
        }
        if (!PhoneLauncher.reach(this, method)) {
            showCannotReach(face, getString(2131755153))
        }
    }
}
