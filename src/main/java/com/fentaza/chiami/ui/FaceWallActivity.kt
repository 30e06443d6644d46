/*
 * Runs the home screen: a grid of contact faces under a four-face family row, mode tiles that
 * decide whether tapping a face calls, messages, video-calls or emails, a front row of apps, and a
 * bottom bar whose held button reaches the emergency number. onCreate builds the views once.
 * onResume rereads theme, app mode, plan and faces per page, reloads faces and reach methods, and
 * restarts the timers, so settings changes show on each return. One main-thread Handler carries
 * the one-minute return to call mode and the three-minute screen saver, and touches push both
 * back.
 */
package com.fentaza.chiami.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.WindowCompat
import androidx.core.widget.AutoSizeableTextView
import androidx.core.widget.TextViewCompat
import com.fentaza.chiami.R
import app.contacts.AppMode
import app.contacts.Face
import app.contacts.Mode
import app.contacts.ReachMethod
import app.contacts.Theme
import app.contacts.ThemeColors
import app.contacts.hasPin
import app.databinding.FaceWallBinding
import app.databinding.ListItemViews
import com.google.android.material.dialog.MaterialAlertDialogBuilder as AlertDialogBuilder
import app.lock.EmergencyContacts
import app.lock.SecurityActions
import app.callback.ClickAction
import android.app.Activity
import android.net.Uri
import android.text.TextPaint
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.databinding.IconTextRowViews
import app.contacts.ContactMethods
import app.contacts.setAppMode
import app.lock.PhoneLauncher
import android.Manifest
import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.MotionEvent
import android.view.KeyEvent
import app.contacts.AppEntry
import android.view.ViewGroup
import android.widget.Space
import androidx.activity.result.ActivityResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.core.LocalizedParser
import app.contacts.AppHelpers
import app.contacts.UserMessage
import app.databinding.MainScreenViews
import app.lock.CountryCodeUtils
import app.schedule.DateRanges
import android.content.ActivityNotFoundException
import android.content.res.ColorStateList
import android.provider.MediaStore
import androidx.annotation.DimenRes
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.lifecycleScope
import com.fentaza.chiami.push.NightUpdate
import com.fentaza.chiami.push.Push
import com.fentaza.chiami.push.SetupReminders
import app.contacts.applyWebsiteSync
import app.contacts.isCaregiverMode
import app.contacts.pullAppModeChange
import app.contacts.pullWebsite
import app.core.Entitlements
import app.core.FaceStore
import app.core.DateParser
import app.core.optTrimmedString
import app.contacts.ContactLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.os.BatteryManager
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import com.fentaza.chiami.alarms.AlarmsActivity
import java.io.File
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import android.content.DialogInterface
import android.graphics.Typeface
import android.view.Gravity
import android.view.WindowManager
import app.contacts.FrameShape
import app.contacts.FrontRowEntries
import app.core2.BitmapCache
import app.lock.Initials
import com.fentaza.chiami.view.CircleFaceView
import org.json.JSONArray
import android.annotation.SuppressLint
import android.content.IntentFilter
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.fentaza.chiami.view.HealthRow
import com.fentaza.chiami.view.HealthRowView
import app.contacts.KidsSafety
import app.contacts.getAppMode
import app.contacts.getFaceHoldMs
import app.contacts.getFacesPerPage
import app.contacts.getThemeColour
import app.contacts.getWallBackground
import app.lock.OwnerExitGate

// The home screen: a grid of faces plus the bottom bar.
class FaceWallActivity : BaseActivity() {

    /**
     * The grid's adapter, created in setUpPager. applyTheme, applyAppMode and onResume write its
     * colours, sizes and hold time, so it has to exist before any of them runs; that is why
     * onCreate calls setUpPager before applyLayout.
     */
    private lateinit var adapter: FaceGridAdapter
    /**
     * Set once the call permission has been requested. maybeAskForCallPermission checks it, so the
     * system prompt appears at most once for this activity instance even though onResume calls
     * that method every time.
     */
    private var askedForCallPermission = false
    // Whether contacts access has been asked for already
    private var askedForContactsPermission = false
    // While the contacts request is open, a second request would be answered as cancelled.
    private var contactsRequestPending = false
    /**
     * The inflated layout. dispatchTouchEvent and onNewIntent check isInitialized before touching
     * it, so they do nothing with the views until onCreate has set it.
     */
    private lateinit var binding: FaceWallBinding
    /** True while the email tile is selected; it rides on call mode. */
    private var emailMode = false
    // The Kids-mode Family Link gate (KidsSafety). Asked at most once while this screen lives.
    private var familyLinkAsked = false
    // Whether a notice is showing right now, so a second one is not opened over it.
    private var noticeShowing = false
    /**
     * A face tapped while reach methods were still loading. reload hands it back to onFaceTapped
     * once loading ends; a second tap before then replaces it, so only the last waiting tap runs.
     */
    private var pendingTap: Face? = null
    // Whether the reach methods have been loaded once
    private var reachLoaded = false
    /**
     * The trimmed text of the search field, set by the TextWatcher in setUpPager. showFaces
     * lowercases it; while it is non-empty the grid shows only name matches, with no samples and
     * no family row.
     */
    private var searchText = ""
    // The color theme the user picked
    private var theme: Theme = Theme.SUNSET
    /**
     * The palette in use. onResume compares it with the stored one and repaints through
     * applyLayout on a difference; the paint methods read this field rather than the store.
     */
    private var colors: ThemeColors = ThemeColors.LIGHT_BLUE
    // How many faces fit on one page of the grid
    private var facesPerPage: Int = 4
    // Which app this device is set up as
    private var appMode = AppMode.STANDARD
    // The saved contacts and the ways to reach each of them, per stored contact.
    private var faces: List<Face> = emptyList()
    // Each contact's reach methods, keyed by contact id
    private var reachMethods: Map<Long, List<ReachMethod>> = emptyMap()
    /**
     * Registered as a field initialiser, so the launcher exists before the activity starts, as the
     * Activity Result API requires; the answer goes to onContactsPermissionResult.
     */
    private val contactsPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        onContactsPermissionResult(granted)
    }

    /**
     * The pending flag is cleared first because maybeAskForCallPermission, called last, refuses to
     * ask while it is set. A grant reloads faces and reach methods; a refusal shows the dialog
     * that leads to the app's settings page.
     */
    private fun onContactsPermissionResult(granted: Boolean) {
        contactsRequestPending = false
        if (granted) reload() else showContactsNeeded()
        maybeAskForCallPermission()
    }

    // Which contact mode is active
    private var mode = Mode.CALL
    // Opens the Family Link screen in Kids mode.
    private val familyLinkLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { r -> onFamilyLinkResult(r) }

    /**
     * Falls back to the standard app mode only when the Family Link screen did not return OK and
     * its result carries use_standard set to true; any other outcome keeps the mode. The stored
     * mode is read again in onResume, which runs after this result is delivered.
     */
    private fun onFamilyLinkResult(r: ActivityResult) {
        if (r.resultCode != Activity.RESULT_OK && r.data?.getBooleanExtra("use_standard", false) == true) {
            setAppMode(this, AppMode.STANDARD)
        }
    }

    /**
     * Result of the PIN check started by askToLeave. OK leaves for the phone's home screen; a
     * result code of 2, in Kids mode only, opens the favourites screen instead; anything else
     * stays on the wall.
     */
    private val exitPinLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { r ->
        if (r.resultCode == Activity.RESULT_OK) {
            leaveToPhoneHome()
        } else if (r.resultCode == 2 && appMode == AppMode.KIDS) {
            startActivity(Intent(this, FavouritesActivity::class.java))
        }
    }
    /**
     * Starts the screen that sets a new PIN; onNewPinResult confirms success with a toast.
     */
    private val newPinLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { r -> onNewPinResult(r) }
    /**
     * Changing a PIN takes two steps: the current PIN is verified first, and only an OK result
     * goes on to the set-PIN screen through newPinLauncher.
     */
    private val changePinLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
            if (r.resultCode == RESULT_OK) {
                newPinLauncher.launch(PinActivity.setPinIntent(this))
            }
        }
    /**
     * Runs the add-a-face flow; its callback reloads the wall so a newly added face appears.
     */
    private val faceFlow = FaceFlow(this) { reload() }
    /**
     * One main-thread handler for both the call-mode revert and the screen saver. Each is removed
     * with its own Runnable, so cancelling one never cancels the other; onPause removes both.
     */
    private val idleHandler = Handler(Looper.getMainLooper())
    /**
     * Posted by setMode, setEmailMode and dispatchTouchEvent. Running it selects call mode, which
     * also ends email mode.
     */
    private val revertToCall = Runnable { setMode(Mode.CALL) }
    /**
     * Requests CALL_PHONE. The answer only produces a toast; nothing else here depends on it.
     */
    private val callPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        onCallPermissionResult(granted)
    }

    private fun onCallPermissionResult(granted: Boolean) {
        if (granted) {
            Toast.makeText(this, R.string.thanks_now_tap, Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, R.string.no_permission_toast, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Receives ACTION_BATTERY_CHANGED while the activity is started (registered in onStart,
     * removed in onStop) and passes each update to showBattery.
     */
    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            showBattery(intent)
        }
    }
    /**
     * Raise the screen saver after three minutes with nothing touched. The timer is pushed
     * back on every touch anywhere on screen, so actually using the phone keeps it away.
     */
    private val showSaver = Runnable {
        // The check runs when the timer fires, not when it is posted, so turning the saver off in
        // the meantime stops it; a finishing activity starts nothing.
        if (!isFinishing && ScreenSaver.enabled(this)) {
            startActivity(ScreenSaverActivity.intent(this))
        }
    }
    /** Face whose settings open once the PIN has been verified. */
    private var personPinFace = -1L
    /**
     * Second half of openFaceSettings: personPinFace holds the face id while the PIN screen is
     * open.
     */
    private val personPinLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { r -> onPersonPinResult(r) }

    /**
     * personPinFace is read and reset before the result is checked, so a cancelled PIN leaves no
     * id behind for a later result. On OK the face is looked up again by id in FaceStore rather
     * than taken from memory; if it is no longer stored, nothing opens. Settings open in the mode
     * selected now.
     */
    private fun onPersonPinResult(r: ActivityResult) {
        val faceId = personPinFace
        personPinFace = -1L
        if (r.resultCode == RESULT_OK) {
            val face = FaceStore.loadFaces(this).firstOrNull { it.contactId == faceId }
            if (face != null) {
                startActivity(FaceMethodActivity.intentFor(this, face, mode))
            }
        }
    }

    // Lets the user pick a phone app and puts it on the front row.
    private fun addToFrontRow() {
        // The picker's callback hands the chosen app to addPickedApp.
        AppPicker.show(this, getString(R.string.add_to_front_row_prompt)) { app -> addPickedApp(app) }
    }

    /**
     * Stores the app as an entry keyed "app:" plus its package name, rebuilds the front row from
     * storage so the new entry shows, and scrolls filterScroll back to its start.
     */
    private fun addPickedApp(app: AppPicker.PhoneApp) {
        putOnHome(this, "app:" + app.packageName, app.label)
        showFrontRow()
        binding.mainScreen.filterScroll.scrollTo(0, 0)
    }

    // Shows, hides and sizes the home screen's parts for the current app mode.
    private fun applyAppMode() {
        // Each line below ties one view to the three mode flags. For example, in Kids mode the
        // menu button, input row and filter row show, while the search button, back button and
        // filter scroll hide; the header stays in every mode except Easy.
        val w = binding.mainScreen
        val standard = appMode == AppMode.STANDARD
        val easy = appMode == AppMode.EASY
        val kids = appMode == AppMode.KIDS

        // Easy mode has no header
        w.headerRow.visibility = if (easy) View.GONE else View.VISIBLE
        w.filterScroll.visibility = if (standard) View.VISIBLE else View.GONE
        w.searchButton.visibility = if (standard) View.VISIBLE else View.GONE
        w.backButton.visibility = if (standard) View.VISIBLE else View.GONE
        w.menuButton.visibility = if (kids) View.VISIBLE else View.GONE
        w.inputRow.visibility = if (kids) View.VISIBLE else View.GONE
        w.leftPanel.visibility = if (easy) View.GONE else View.VISIBLE
        w.leftLabel.visibility = if (easy) View.VISIBLE else View.GONE
        w.sendButton.visibility = if (easy) View.VISIBLE else View.GONE
        w.micButton.visibility = if (easy) View.GONE else View.VISIBLE
        w.emptyState.visibility = if (easy) View.GONE else View.VISIBLE
        w.filterRow.visibility = if (kids) View.VISIBLE else View.GONE
        w.inputField.visibility = if (easy) View.GONE else View.VISIBLE

        // These depend on the new mode: the bottom tools hide in Easy mode, and the front row is
        // rebuilt only in Standard mode, where filterScroll is visible.
        showBottomTools()
        paintTopButtons()
        if (standard) showFrontRow()

        // Easy mode uses its own, larger sizes for the mode buttons
        val tileMin = px(if (easy) R.dimen.mode_tile_min_height_easy else R.dimen.mode_tile_min_height)
        val iconPx = px(if (easy) R.dimen.mode_icon_size_easy else R.dimen.mode_icon_size)
        val labelStartPx = px(if (easy) R.dimen.mode_label_start_size_easy else R.dimen.mode_label_start_size)
        val modeItems = arrayOf(w.firstItem, w.fourthItem, w.fifthItem, w.thirdItem, w.secondItem)
        for (item in modeItems) { item.root.minimumHeight = tileMin; resize(item.icon, iconPx)
            // From API 27 the compat helper sets auto-size directly. Below that, only labels that
            // implement AutoSizeableTextView take the call; others are left as they are.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(item.label, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
            } else if (item.label is AutoSizeableTextView) {
                (item.label as AutoSizeableTextView).setAutoSizeTextTypeWithDefaults(TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
            } }
        // The labels are fitted once the new sizes have been laid out
        w.emptyState.post { fitModeLabels(labelStartPx.toFloat()) }
        // The hold button and safety card share one minimum height, taller in Easy mode, where the
        // hold button's text is also scaled by 1.4.
        val bar = px(if (easy) R.dimen.bottom_bar_height_easy else R.dimen.bottom_bar_height)
        val bb = binding.bottomBar
        bb.holdButton.minimumHeight = bar; bb.holdButton.textScale = if (easy) 1.4f else 1f; bb.safetyCard.root.minimumHeight = bar
        // The safety card's text shrinks to fit, never below the floor and never above the cap
        val maxCap = px(if (easy) R.dimen.safety_text_cap_easy else R.dimen.safety_text_cap)
        // The floor is clamped so it is never above the cap; for example, a 30 px floor with a 24
        // px cap becomes 24.
        val floorCap = px(R.dimen.safety_text_floor).coerceAtMost(maxCap)
        val bt = bb.safetyCard.primaryText
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // A step of 1 in pixel units lets the text shrink one pixel at a time between floor
            // and cap.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(bt, floorCap, maxCap, 1, android.util.TypedValue.COMPLEX_UNIT_PX)
        } else if (bt is AutoSizeableTextView) {
            bt.setAutoSizeTextTypeUniformWithConfiguration(floorCap, maxCap, 1, android.util.TypedValue.COMPLEX_UNIT_PX)
        }
        // Both are asked to lay out again so the new minimum heights and text sizes take effect.
        bb.holdButton.requestLayout(); bb.safetyCard.root.requestLayout()
        // Easy and Kids set their own largest face diameter; any other mode passes 0. The same
        // holds for the name size below, where only Easy sets a limit. notifyDataSetChanged
        // rebinds every cell with these values.
        adapter.maxDiameterPx = when {
            easy -> px(R.dimen.face_max_diameter_easy)
            kids -> px(R.dimen.face_max_diameter_kids)
            else -> 0
        }
        // Only Easy mode limits the name size
        adapter.nameMaxPx = if (easy) px(R.dimen.face_name_max_easy) else 0
        adapter.notifyDataSetChanged()
    }

    // Labels the hold button for the emergency contact
    private fun applyEmergencyLabels() {
        // The visible label and the spoken description both come from EmergencyContacts. This runs
        // again after each website sync and in onResume, so a changed emergency contact is picked
        // up.
        val hold = binding.bottomBar.holdButton
        val label = EmergencyContacts.getEmergencyLabel(this)
        hold.label = label
        hold.contentDescription = EmergencyContacts.getEmergencyTextFor(this, R.string.text_emergency_named)
    }

    private fun applyLayout() {
        // The separate top bar is hidden, the root takes the palette's background, applyTheme
        // paints the rest, and the bottom bar is made transparent.
        binding.topBar.visibility = View.GONE
        binding.rootLayout.setBackgroundColor(colors.background)
        applyTheme()
        binding.bottomBar.root.setBackgroundColor(Color.TRANSPARENT)
    }

    // Paints the current theme's colors onto the screen: the mode buttons, the wall,
    // the status bar, the bottom bar and the grid's names and rings.
    private fun applyTheme() {
        // On kid themes the first three array entries (firstItem, fourthItem and fifthItem) get
        // fixed drawable caps, while thirdItem and secondItem keep the themed mode-button
        // background; paintModeButton treats the same two tiles apart.
        val w = binding.mainScreen
        val kid = theme == Theme.KIDS_BLUE || theme == Theme.KIDS_PINK
        val kidsArray = arrayOf(w.firstItem, w.fourthItem, w.fifthItem, w.thirdItem, w.secondItem)
        if (kid) {
            kidsArray[0].root.setBackgroundResource(R.drawable.bg_kid_cap_sun)
            kidsArray[1].root.setBackgroundResource(R.drawable.bg_kid_cap_leaf)
            kidsArray[2].root.setBackgroundResource(R.drawable.bg_kid_cap_sky)
            kidsArray[3].root.background = HomePaint.modeButton(this, colors)
            kidsArray[4].root.background = HomePaint.modeButton(this, colors)
        } else {
            for (f in kidsArray) f.root.background = HomePaint.modeButton(this, colors)
        }
        // paintHome and paintTopButtons repaint from colors; fitTopRow then resets and refits the
        // top row's text sizes.
        paintHome()
        paintTopButtons()
        fitTopRow()
        w.root.setBackgroundColor(colors.wall)
        // The status bar's icons follow the theme's light or dark colors
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = colors.isLight()
        // The safety card takes its box and colours from the theme. On kid themes its main text is
        // then overridden with the kids phrase colour, so these two steps must stay in this order.
        paintSafetyCard(binding.bottomBar.safetyCard)
        if (theme == Theme.KIDS_BLUE || theme == Theme.KIDS_PINK) {
            binding.bottomBar.safetyCard.primaryText.setTextColor(colorOf(R.color.kids_phrase))
        }
        // The hold button's palette is five colours taken from the theme, with the accent passed
        // twice; the glow is turned off by making it transparent.
        binding.bottomBar.holdButton.setPalette(
            colorOf(theme.primary),
            colorOf(theme.accent),
            colorOf(theme.accent),
            colorOf(theme.surface),
            colorOf(R.color.inverse_text)
        )
        binding.bottomBar.holdButton.glowColor = Color.TRANSPARENT
        // The adapter keeps its own copy of the colours; notifying it rebinds the visible cells so
        // they repaint now.
        adapter.colors = colors
        adapter.nameColor = colors.nameColor
        adapter.ringColor = colors.ring
        // Ring width fixed so themes differ only in color, never in weight
        adapter.ringWidthDp = 1.5f
        adapter.notifyDataSetChanged()
    }

    // Leaving to the phone's own home screen needs the PIN if one is set, else biometrics
    // if available, else a confirmation.
    private fun askToLeave() {
        // With a PIN set, the outcome is handled by exitPinLauncher. The return keeps a second
        // prompt from appearing.
        if (hasPin(this)) {
            exitPinLauncher.launch(PinActivity.verifyPinIntent(this))
            return
        }
        // Without a PIN, a biometric prompt is tried next; the lambda given to it calls
        // leaveToPhoneHome.
        if (SecurityActions.isBiometricAvailable(this)) {
            SecurityActions.authenticate(
                this, getString(R.string.leave_to_phone_confirm_title),
                getString(R.string.leave_to_phone_explain)
            ) { leaveToPhoneHome() }
            return
        }
        // With neither a PIN nor biometrics, a plain dialog asks; cancel just closes it.
        AlertDialogBuilder(this)
            .setTitle(R.string.leave_to_phone_confirm_title)
            .setMessage(R.string.leave_to_phone_pin_body)
            .setPositiveButton(R.string.leave_to_phone_now) { _, _ -> leaveToPhoneHome() }
            .setNeutralButton(R.string.cancel, null)
            .show()
    }

    // Fills one mode button.
    private fun bindModeButton(
        btn: ListItemViews,
        icon: Int,
        label: String,
        description: String,
        action: () -> Unit
    ) {
        // The description is set on the whole tile, so accessibility services announce it rather
        // than the short label; a click anywhere on the tile runs the action.
        btn.icon.setImageResource(icon)
        btn.label.text = label
        btn.root.contentDescription = description
        btn.root.setOnClickListener { action() }
    }

    private fun bindSafetyCard(
        v: IconTextRowViews,
        iconRes: Int,
        sizeRes: Int,
        primary: String,
        secondary: String,
        description: String,
        action: ClickAction
    ) {
        // The icon is forced square at the given dimension. The secondary line is GONE when its
        // text is empty, so it takes no space.
        val sz = resources.getDimensionPixelSize(sizeRes)
        v.icon.layoutParams = v.icon.layoutParams.apply {
            width = sz
            height = sz
        }
        v.icon.setImageResource(iconRes)
        v.primaryText.text = primary
        v.secondaryText.text = secondary
        v.secondaryText.visibility = if (secondary.isEmpty()) View.GONE else View.VISIBLE
        v.root.contentDescription = description
        v.root.setOnClickListener { action.perform() }
    }

    private fun buildDots(count: Int) {
        // Old dots are removed first, and with one page or none the indicator is hidden. Each dot
        // gets half the gap above and below, so neighbours end up one full gap apart vertically.
        // Dots are hidden from accessibility because updateDots describes the whole indicator
        // instead.
        binding.pageDots.removeAllViews()
        if (count <= 1) {
            binding.pageDots.visibility = View.GONE
            return
        }
        binding.pageDots.visibility = View.VISIBLE
        val size = resources.getDimensionPixelSize(R.dimen.dot_size)
        val gap = resources.getDimensionPixelSize(R.dimen.dot_gap)
        for (i in 0 until count) {
            val dot = ImageView(this)
            val lp = LinearLayout.LayoutParams(size, size)
            lp.topMargin = gap / 2
            lp.bottomMargin = lp.topMargin
            dot.layoutParams = lp
            dot.setBackgroundResource(R.drawable.dot_bg)
            dot.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            binding.pageDots.addView(dot)
        }
    }

    /**
     * With no faces a toast appears; with one, its look editor opens directly; otherwise a list of
     * display names is offered, and the picked index maps back into faces.
     */
    private fun chooseFaceToDressUp() {
        if (faces.isEmpty()) {
            Toast.makeText(this, R.string.toast_add_family_first, Toast.LENGTH_LONG).show()
            return
        }
        if (faces.size == 1) {
            startActivity(FaceLookActivity.intent(this, faces[0].contactId))
            return
        }
        AlertDialogBuilder(this)
            .setTitle(R.string.face_look_choose_title)
            .setItems(faces.map { it.displayName }.toTypedArray()) { _, which -> dressUpFace(which) }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    /**
     * getOrNull returns without effect if faces changed while the dialog was open and the index no
     * longer exists.
     */
    private fun dressUpFace(which: Int) {
        val selected = faces.getOrNull(which) ?: return
        startActivity(FaceLookActivity.intent(this, selected.contactId))
    }

    private fun clearSearch() {
        // Clearing the text fires the TextWatcher, which resets searchText and redraws the full
        // wall.
        binding.mainScreen.inputField.text?.clear()
        closeSearchKeyboard()
    }

    private fun closeSearchKeyboard() {
        // Hides the keyboard, then moves focus to focusHolder, because clearFocus alone can hand
        // focus back to the first focusable view in touch mode. The close mark and bottom tools
        // are refreshed afterwards, since both depend on the field's focus.
        val field = binding.mainScreen.inputField
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(field.windowToken, 0)
        if (field.hasFocus()) {
            field.clearFocus()
            binding.focusHolder.requestFocus()
        }
        showSearchClose()
        showBottomTools()
    }

    private fun colorOf(resId: Int): Int = ContextCompat.getColor(this, resId)

    /**
     * Builds the spoken description of a family tile for the current mode. Sample tiles (negative
     * ids) read as having no number. The tap wording is used only when the contact has a method
     * for this mode and filterByPurpose leaves exactly one; otherwise the no-number text names the
     * face.
     */
    fun describeFace(face: Face): String {
        val id = face.contactId
        if (id < 0L) return getString(R.string.family_no_number)
        val methods = reachMethods[id].orEmpty()
        val hasMethod = methods.any { it.purpose == mode }
        val name = face.displayName
        if (!hasMethod) return getString(R.string.face_no_number_for_mode, name)
        val sameMode = ContactMethods.filterByPurpose(methods, mode)
        if (sameMode.singleOrNull() == null) return getString(R.string.face_no_number_for_mode, name)
        return when (mode) {
            Mode.CALL -> getString(R.string.face_tap_to_call, name)
            Mode.VIDEO -> getString(R.string.face_tap_to_video, name)
            else -> getString(R.string.face_tap_to_message, name)
        }
    }

    /**
     * A face without an email address gets a dialog whose OK opens its settings. Otherwise a
     * mailto intent opens with the address URI-encoded, and a toast reports when no app handles
     * it.
     */
    private fun emailFace(face: Face) {
        if (face.email.isBlank()) {
            AlertDialogBuilder(this)
                .setMessage(getString(R.string.common_no_email, face.displayName))
                .setPositiveButton(R.string.common_ok) { _, _ -> openFaceSettings(face) }
                .setNegativeButton(R.string.common_close, null)
                .show()
            return
        }
        val intent = Intent(
            Intent.ACTION_SENDTO,
            Uri.parse("mailto:" + Uri.encode(face.email))
        )
        if (!PhoneLauncher.startIntent(this, intent)) {
            Toast.makeText(this, R.string.error_cant_open_email, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Fits the visible buttons across the screen width less 16dp each side: 50dp squares 18dp
     * apart, or, when that is too wide, 8dp gaps and the largest square that fits, at least 36dp.
     * At density 2 on a 720 px screen with six buttons, 656 px remain; 6×100 + 5×36 = 780 is too
     * wide, so gaps become 16 and sides (656 − 80) / 6 = 96 px.
     */
    private fun fitBottomRow(view: LinearLayout) {
        val btns = (0 until view.childCount).map { view.getChildAt(it) }
            .filter { it.visibility == View.VISIBLE }
        if (btns.isEmpty()) return

        val d = resources.displayMetrics.density
        val avail = resources.displayMetrics.widthPixels - (32 * d).toInt()
        val buttonCount = btns.size

        var inter = (18 * d).toInt()
        var side = (50 * d).toInt()

        val need = buttonCount * side + (buttonCount - 1) * inter
        if (need > avail) {
            inter = (8 * d).toInt()
            val fitted = (avail - (buttonCount - 1) * inter) / buttonCount
            side = fitted.coerceIn((36 * d).toInt(), side)   // never below 36dp
        }

        // Icons are padded by 13/50 of the side (24 px for a 96 px button). Text starts at 0.28 of
        // the side and must fit within 0.84 of it; text buttons shrink half a dp at a time, down
        // to 8dp.
        val iconSz = side * 13 / 50
        val textSz = side * 0.28f
        val target = side * 0.84f
        val minTextSz = 8 * d

        btns.forEachIndexed { i, v ->
            val lp = v.layoutParams as LinearLayout.LayoutParams
            lp.width = side
            lp.height = side
            // Only buttons after the first get the start margin, so gaps fall between buttons and
            // not before the first.
            lp.marginStart = if (i == 0) 0 else inter
            v.layoutParams = lp

            // Text buttons lose their padding so the label can use the whole square; other buttons
            // are padded by iconSz on every side.
            if (v is TextView) {
                v.setPadding(0, 0, 0, 0)
                v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSz)

                var size = textSz
                while (
                    v.paint.measureText(v.text.toString()) > target &&
                    size > minTextSz
                ) {
                    size -= d / 2
                    v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
                }
            } else {
                v.setPadding(iconSz, iconSz, iconSz, iconSz)
            }
        }
    }

    /**
     * Both fits wait for layout with post because they read laid-out widths. showBattery and
     * showWeather call this again whenever the row's content changes.
     */
    private fun fitDateLine() {
        val view = binding.mainScreen.actionsRow
        view.post { fitDateLine(view) }
        // The title row with the date, weather and battery chip fits the screen the same way.
        binding.mainScreen.titleRow.post { shrinkToWidth(binding.mainScreen.titleRow) }
    }

    /**
     * Scales a row's parts down together, a twentieth a pass and to no less than half, while the
     * row is wider than its width: the fixed sizes of its views and the sizes of their texts.
     */
    private fun shrinkToWidth(row: ViewGroup) {
        // Scales one view by 19/20: fixed widths, fixed heights along with them, and text sizes.
        // Match-parent and wrap-content sizes are negative and left alone, and groups are walked
        // recursively so nested texts shrink too. For example, a 200 px wide button becomes 190,
        // then 180.
        fun shrink(view: View) {
            val lp = view.layoutParams
            if (lp.width > 0) view.layoutParams = lp.apply { width = width * 19 / 20; if (height > 0) height = height * 19 / 20 }
            if (view is TextView) view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.textSize * 0.95f)
            if (view is ViewGroup) for (i in 0 until view.childCount) shrink(view.getChildAt(i))
        }
        // row.width is the width layout gave the row, and measure(0, 0) asks for its unconstrained
        // width. The loop stops as soon as the content fits or after 14 passes (0.95^14 is about
        // 0.49), and does nothing before the first layout, while width is 0.
        var passes = 0
        while (row.width > 0 && passes++ < 14 && row.apply { measure(0, 0) }.measuredWidth > row.width) {
            for (i in 0 until row.childCount) shrink(row.getChildAt(i))
        }
    }

    /**
     * All visible TextViews in the row shrink together in half-dp steps from the first one's size
     * until their unconstrained widths add up to no more than the row's inner width, stopping at
     * 10dp. Each is held to one line first, so it is measured at its full single-line width;
     * margins and non-text children are not counted, and a row without text views is left alone.
     */
    private fun fitDateLine(view: LinearLayout) {
        val avail = view.width - view.paddingLeft - view.paddingRight
        if (avail <= 0) return

        // Total width the texts want on one line.
        fun need(views: List<TextView>): Int {
            return views.sumOf { item ->
                item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                item.measuredWidth
            }
        }

        val views = (0 until view.childCount).map { i -> view.getChildAt(i) }
            .filterIsInstance<TextView>()
            .filter { it.visibility == View.VISIBLE }
        views.forEach { it.maxLines = 1 }

        val d = resources.displayMetrics.density
        var size = views.firstOrNull()?.textSize ?: return
        while (need(views) > avail && size > 10 * d) {
            size -= d / 2
            views.forEach { it.setTextSize(TypedValue.COMPLEX_UNIT_PX, size) }
        }
    }

    /**
     * One size is shared by all five labels. The loop only lowers size and carries it from label
     * to label, so the result fits the label that needs the smallest text; labels not laid out yet
     * or empty are skipped. At density 2, starting at 40 px, a label that first fits at 36 px
     * leaves size at 36 for every label.
     */
    private fun fitModeLabels(startSize: Float) {
        val views = binding.mainScreen
        val items = listOf(
            views.firstItem,
            views.fourthItem,
            views.fifthItem,
            views.thirdItem,
            views.secondItem
        )
        val labels = items.map { it.label }
        val d = resources.displayMetrics.density
        var size = startSize
        labels.forEach { label ->
            val avail = label.width - label.paddingLeft - label.paddingRight
            val text = label.text?.toString().orEmpty()
            if (avail <= 0 || text.isEmpty()) return@forEach
            val paint = TextPaint(label.paint)
            paint.textSize = size
            while (size > 8 * d && paint.measureText(text) > avail) {
                size -= d / 2
                paint.textSize = size
            }
        }
        // The loop can step just below 8dp when a size is not a multiple of half a dp; the clamp
        // puts the floor back at 8dp.
        labels.forEach { it.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.coerceAtLeast(8 * d)) }
    }

    /**
     * Runs every top-row fit: the date line and title row, the two panel texts, then after layout
     * the header row's compact form and shrinking, and finally the count text in the bar that
     * holds bottomBar.
     */
    private fun fitTopRow() {
        val view = binding.mainScreen
        fitDateLine()
        fitTopRowTexts()
        // After layout, the header row's buttons shrink when they are wider than the row.
        view.headerRow.post {
            fitTopRowToWidth(view.headerRow, view, resources.displayMetrics.density)
            shrinkToWidth(view.headerRow)
        }

        // The count-text fit below needs bottomBar's parent to be a LinearLayout and is skipped
        // otherwise.
        val bar = view.bottomBar.parent as? LinearLayout ?: return
        val d = resources.displayMetrics.density
        // huge text: give room
        val fs = resources.configuration.fontScale
        // With a system font scale above 1, the count text is given a fixed 17dip, a unit the font
        // scale does not affect, and actionsRow gets a text scale of 1/fontScale, about 0.77 at
        // 1.3.
        if (fs > 1f) {
            view.countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
            view.actionsRow.setTextScale(1f / fs)
        }

        // After layout the whole bar is measured unconstrained, and the count text shrinks in
        // half-dp steps, to no less than 10dp, until the bar's natural width fits its inner width.
        bar.post {
            val avail = bar.width - bar.paddingLeft - bar.paddingRight
            if (avail <= 0) return@post
            var size = view.countText.textSize
            bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            while (bar.measuredWidth > avail && size > 10 * d) {
                size -= d / 2
                view.countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
                bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            }
        }
    }

    /** Shrinks the top row's buttons when together they are wider than the row. */
    private fun fitTopRowToWidth(layout: LinearLayout, v: MainScreenViews, density: Float) {
        // Adds up what the visible children need, skipping Space fillers and GONE views: margins
        // plus the fixed width, or the measured width for match-parent or wrap-content children.
        // Only when that exceeds the inner width does the row switch to its compact form: less
        // label padding, btnSettings 34dp square, btnInvite 40×44dp, the pill reduced to its icon,
        // and btnTop911 64×44dp with a 6dp start margin.
        val available = layout.width - layout.paddingLeft - layout.paddingRight
        if (available > 0) {
            var needed = 0
            for (i in 0 until layout.childCount) {
                val child = layout.getChildAt(i)
                if (child !is Space && child.visibility != View.GONE) {
                    val lp = child.layoutParams as ViewGroup.MarginLayoutParams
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

    /**
     * Converts the dp sizes to pixels. Height defaults to the width for a square and the start
     * margin to 0, so every call also resets any earlier start margin.
     */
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
    private fun fitTopRowTexts() {
        val v = binding.mainScreen
        val texts = listOf(v.subtitleText, v.titleText)
        val density = resources.displayMetrics.density
        texts.forEach { it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f) }
        // After the 16sp reset, the size is read back from subtitleText, so each pass starts from
        // 16sp in pixels; at density 3 and font scale 1 it runs from 48 px down to 33 px in 1.5 px
        // steps, both texts together.
        v.overlay.post {
            var size = v.subtitleText.textSize
            val minPx = 11f * density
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
                // Before layout or while hidden, a panel cannot be judged, so it counts as fitting
                // and does not drive the shrinking.
                true   // hidden or not laid out yet
            } else {
                // The budget is the panel's inner width less its first child's width and the
                // text's start margin. A 300 px panel with 10 px padding on each side, an 80 px
                // first child and a 12 px margin leaves 198 px.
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
        // Called from onCreate, onResume and on regaining window focus. With this behaviour, bars
        // brought back by a swipe hide again by themselves.
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.statusBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    /**
     * Compares the touch's raw screen coordinates with the view's on-screen box; a touch exactly
     * on an edge counts as inside.
     */
    private fun isOutside(view: View, event: MotionEvent): Boolean {
        val loc = IntArray(2)
        view.getLocationOnScreen(loc)
        return event.rawX < loc[0] || event.rawX > loc[0] + view.width ||
                event.rawY < loc[1] || event.rawY > loc[1] + view.height
    }

    /** Records an absence, then leaves for the phone's own home screen or, failing that, the app drawer. */
    private fun leaveToPhoneHome() {
        // The away window is stored against elapsedRealtime, which restarts from zero at boot, so
        // the boot count is saved with it; onResume honours the window only while both still
        // match. The boot count reads -1 where the setting is missing.
        getSharedPreferences("chiami_owner_exit", MODE_PRIVATE).edit()
            // Away for 10 minutes.
            .putLong("away_until_elapsed", SystemClock.elapsedRealtime() + 600000L)
            .putInt("away_boot_count", Settings.Global.getInt(contentResolver, "boot_count", -1)).apply()
        // If the phone's own home cannot be reached, the away window is cleared through
        // SecurityActions and the app drawer opens instead.
        if (!SecurityActions.goHome(activity = this)) {
            SecurityActions.clearOwnerExit(activity = this)
            startActivity(Intent(this, AppDrawerActivity::class.java))
        }
    }

    /** Switches the home screen entry off and opens the subscription screen. */
    private fun lockForNoPlan() {
        // Disables the home-screen entry component unless it already is, with DONT_KILL_APP so
        // this process keeps running, then opens the subscription screen. onResume switches the
        // same component back to its default state once an entitlement exists. A package-manager
        // failure is logged and the subscription screen still opens.
        val name = ComponentName(packageName, "com.fentaza.chiami.HomeEntry")
        try {
            if (packageManager.getComponentEnabledSetting(name) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                packageManager.setComponentEnabledSetting(
                    name,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
                )
            }
        } catch (e: Exception) {
            Log.w("Chiami/Home", "Could not change the home screen entry", e)
        }
        startActivity(SubscribeActivity.intent(this))
    }

    /**
     * With a PIN set, the current one is verified first and changePinLauncher then asks for a new
     * one; without one, setting a PIN starts straight away.
     */
    private fun managePin() {
        if (hasPin(this)) {
            changePinLauncher.launch(PinActivity.verifyPinIntent(this))
            return
        }
        newPinLauncher.launch(PinActivity.setPinIntent(this))
    }

    private fun maybeAskForCallPermission() {
        // Asks at most once per activity instance, and only when there are faces, no contacts
        // request is open and the permission is not yet granted.
        if (askedForCallPermission || contactsRequestPending || faces.isEmpty() ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // Marked before launching, so a second call while the prompt is open returns early.
        askedForCallPermission = true
        callPermissionLauncher.launch(Manifest.permission.CALL_PHONE)
    }

    /**
     * Shows at most one notice per call: an update notice takes precedence and returns, otherwise
     * the first unseen website message shows. Nothing happens while another notice is open or the
     * activity is finishing.
     */
    private fun maybeShowWebsiteNotice() {
        if (isFinishing || noticeShowing) return
        val prefs = getSharedPreferences("chiami_notices", MODE_PRIVATE)

        // An update notice, at most once a day, when the config or the update check knows of a
        // version newer than this build's version code (18).
        val requiredFloor = maxOf(
            AppHelpers.loadConfig(this).optInt("min_version_code", 0),
            applicationContext.getSharedPreferences("chiami_updates", MODE_PRIVATE).getInt("latest_code", 0)
        )

        if (requiredFloor > 18) {
            // day counts whole UTC days since the epoch, so 172800000 ms gives day 2. It is stored
            // before the notice shows, so the notice returns only on a later day, however quickly
            // it is dismissed.
            val day = System.currentTimeMillis() / (24 * 60 * 60 * 1000L)
            if (prefs.getLong("update_shown_day", -1L) != day) {
                prefs.edit().putLong("update_shown_day", day).apply()
                // Title and body come from the config's update object through LocalizedParser; a
                // blank result falls back to the app's own strings.
                val title = LocalizedParser.from(
                    AppHelpers.loadConfig(this).optJSONObject("update")?.opt("title")
                ).resolve().ifBlank { getString(R.string.notice_update_title) }
                val body = LocalizedParser.from(
                    AppHelpers.loadConfig(this).optJSONObject("update")?.opt("body")
                ).resolve().ifBlank { getString(R.string.notice_update_body) }
                showNotice(title, body, getString(R.string.action_update_now)) {
                    startActivity(UpdateActivity.intent(this))
                }
                return
            }
        }

        // Seen ids persist as a string set; a missing set counts as empty.
        val seen = prefs.getStringSet("seen_messages", emptySet()) ?: emptySet()
        val currentMode = appMode
        val messagesArr = AppHelpers.loadConfig(this).optJSONArray("messages")
        val messages = if (messagesArr == null) {
            emptyList()
        } else {
            // A message is kept only if it has an id and a current date range, its country list is
            // empty or contains "*" or the device country, its mode list is empty or names the
            // current AppMode, and it has a title or a body. For example, countries ["DE","AT"] on
            // a device in "FR" drop the message.
            val deviceCountry = CountryCodeUtils.getDeviceCountryCode(this)
            val active = ArrayList<UserMessage>()
            for (i in 0 until messagesArr.length()) {
                val o = messagesArr.optJSONObject(i) ?: continue
                val id = o.optTrimmedString("id")
                if (id.isEmpty() || !DateRanges.isCurrent(DateParser.parse(o))) continue
                // A missing array gives an empty list, which the check below treats as no
                // restriction.
                val countries = o.optJSONArray("countries").let { a -> List(a?.length() ?: 0) { a!!.optString(it) } }
                if (countries.isNotEmpty() && "*" !in countries && deviceCountry !in countries) continue
                val modes = o.optJSONArray("modes").let { a -> List(a?.length() ?: 0) { a!!.optString(it) } }
                if (modes.isNotEmpty() && currentMode.name !in modes) continue
                val title = LocalizedParser.from(o.opt("title")).resolve()
                val body = LocalizedParser.from(o.opt("body")).resolve()
                if (title.isBlank() && body.isBlank()) continue
                // Only https links are kept; any other link is dropped, and the notice then shows
                // without an action button.
                val link = o.optString("link").trim().takeIf { it.startsWith("https://") }
                active += UserMessage(id, title, body, link)
            }
            active
        }
        // The first message in config order whose id is not yet seen is chosen; when every id is
        // seen, nothing shows.
        val notice = messages.firstOrNull { it.id !in seen } ?: return

        // Show only the first unseen message, and remember it as seen.
        prefs.edit().putStringSet("seen_messages", seen + notice.id).apply()
        // A blank title falls back to a generic one; the body may be empty.
        val title = notice.title.orEmpty().ifBlank { getString(R.string.notice_no_title) }
        val link = notice.link
        // The action label exists only when there is a link. With it, showNotice offers the action
        // and a close button; without it, a single OK button appears and the action is not
        // offered.
        showNotice(
            title,
            notice.body.orEmpty(),
            link?.let { getString(R.string.website_notice_action) }
        ) {
            openWebsiteLink(link, this)
        }
    }

    /** Opens a notice link, or reports that nothing on the phone can open it. */
    private fun openWebsiteLink(link: String?, activity: FaceWallActivity) {
        // A null link returns without effect. Otherwise the link opens in whatever app handles
        // VIEW, and PhoneLauncher's toast appears when none does.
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
        // Chooses the text by the current mode: VIDEO and any other mode share the generic text,
        // and the face's name fills the placeholder.
        val res = when (mode) {
            Mode.CALL -> R.string.face_no_way_call
            Mode.MESSAGE -> R.string.face_no_way_message
            else -> R.string.face_no_way_other
        }
        return getString(res, face.displayName)
    }

    private fun onSetupClicked(view: View) {
        openSetup()
    }

    /**
     * The checks run in a fixed order: the add tile, then email mode (which needs only the stored
     * address), then the contacts permission, then whether reach methods have loaded. Only after
     * all of them pass is a method picked for the current mode and opened; a missing method and a
     * failed launch each show the cannot-reach dialog, with different titles.
     */
    fun onFaceTapped(face: Face) {
        val id = face.contactId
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
            // The tap is parked rather than dropped; reload replays it once loading ends.
            pendingTap = face
            return
        }
        val methods = reachMethods[id] ?: emptyList()
        val method = ContactMethods.pickMethod(this, id, methods, mode)
        if (method == null) {
            showCannotReach(face, noWayMessageFor(face))
            return
        }
        if (!PhoneLauncher.openContactMethod(this, method)) {
            showCannotReach(face, getString(R.string.face_reach_failed_title))
        }
    }

    /**
     * Tries each intent in order and stops at the first one PhoneLauncher starts; only when all
     * fail does a toast say no app was found.
     */
    private fun openFirst(vararg intents: Intent) {
        for (intent in intents) {
            if (PhoneLauncher.startIntent(this, intent)) {
                return
            }
        }
        Toast.makeText(this, R.string.no_app_found, Toast.LENGTH_LONG).show()
    }

    /**
     * Tries the still-camera app first, then an image-capture intent. ActivityNotFoundException
     * moves on to the next, and the toast appears only when both fail. Unlike the other openers,
     * this one calls startActivity directly.
     */
    private fun openCamera() {
        val intents = listOf(
            Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA),
            Intent(MediaStore.ACTION_IMAGE_CAPTURE),
        )
        for (intent in intents) {
            try {
                startActivity(intent)
                return
            } catch (_: ActivityNotFoundException) {
            }
        }
        Toast.makeText(this, R.string.demo_app_missing, Toast.LENGTH_LONG).show()
    }

    private fun openVideoCamera() {
        val intents = listOf(
            Intent(MediaStore.INTENT_ACTION_VIDEO_CAMERA),
            Intent(MediaStore.ACTION_VIDEO_CAPTURE),
        )
        for (intent in intents) {
            if (PhoneLauncher.startIntent(this, intent)) {
                return
            }
        }
        Toast.makeText(this, R.string.demo_app_missing, Toast.LENGTH_LONG).show()
    }

    /**
     * The sound-recorder action comes first, then launch intents for three recorder packages.
     * getLaunchIntentForPackage gives null when a package is not installed, and those entries are
     * skipped.
     */
    private fun openVoiceRecorder() {
        val intents = listOf(
            Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION),
            packageManager.getLaunchIntentForPackage("com.google.android.apps.recorder"),
            packageManager.getLaunchIntentForPackage("com.sec.android.app.voicenote"),
            packageManager.getLaunchIntentForPackage("com.android.soundrecorder"),
        )
        for (intent in intents) {
            if (intent != null && PhoneLauncher.startIntent(this, intent)) {
                return
            }
        }
        Toast.makeText(this, R.string.demo_no_recorder, Toast.LENGTH_LONG).show()
    }

    /**
     * The add tile starts adding a face instead. Settings open without a PIN when no PIN is set,
     * or in Standard mode outside caregiver mode (&& binds tighter than ||). In every other case
     * the id is stored and the PIN screen must return OK first.
     */
    fun openFaceSettings(face: Face) {
        if (face.contactId < 0L) {
            faceFlow.startAdd(true)
            return
        }
        if (appMode == AppMode.STANDARD && !isCaregiverMode(this) || !hasPin(this)) {
            startActivity(FaceMethodActivity.intentFor(this, face, mode))
            return
        }
        // The PIN has to be confirmed before the settings open.
        personPinFace = face.contactId
        personPinLauncher.launch(PinActivity.verifyPinIntent(this))
    }

    private fun openSetup() {
        startActivity(Intent(this, SetupActivity::class.java))
    }

    /**
     * actionsRow's palette is the alert colour, then primary three times, then black. setUpTopArea
     * and paintHome both call this.
     */
    private fun paint911() {
        binding.mainScreen.actionsRow.setPalette(
            colors.alert,
            colors.primary,
            colors.primary,
            colors.primary,
            colorOf(R.color.black),
        )
    }

    /**
     * Applies the palette to the top area: title-row texts in the frame colour, the three top
     * buttons and the icon button in primary on top-button backgrounds, the exit sign, panel,
     * card, search field, grid background, pill row and labels.
     */
    private fun paintHome() {
        // Recursively tints every text and icon inside a group.
        fun tintTexts(group: ViewGroup, color: Int) {
            // TextView is matched first, so buttons and edit texts count as texts; ImageButtons
            // are tinted as images, and nested groups are walked in turn.
            for (i in 0 until group.childCount) {
                when (val child = group.getChildAt(i)) {
                    is TextView -> child.setTextColor(color)
                    is ImageView -> ImageViewCompat.setImageTintList(child, ColorStateList.valueOf(color))
                    is ViewGroup -> tintTexts(child, color)
                }
            }
        }

        val w = binding.mainScreen
        val palette = colors

        tintTexts(w.titleRow, palette.frame)
        w.firstTopButton.background = HomePaint.topButton(this, palette)
        tintTexts(w.firstTopButton, palette.primary)
        val plainBoxes = listOf(w.secondTopButton, w.thirdTopButton)
        for (box in plainBoxes) {
            box.background = HomePaint.topButton(this, palette)
            tintTexts(box, palette.primary)
        }
        w.topIconButton.background = HomePaint.topButton(this, palette)
        ImageViewCompat.setImageTintList(w.topIconButton, ColorStateList.valueOf(palette.primary))
        w.exitSign.background = HomePaint.exitSign(this, palette)
        w.exitSign.setTextColor(palette.primary)
        paint911()

        w.panel.background = HomePaint.panel(this, palette)
        w.card.background = HomePaint.card(this, palette)

        w.inputField.background = HomePaint.search(this, palette)
        w.inputField.setTextColor(palette.text)
        w.inputField.setHintTextColor(palette.hint)
        // The search field's compound icon follows the hint colour.
        TextViewCompat.setCompoundDrawableTintList(w.inputField, ColorStateList.valueOf(palette.hint))
        binding.gridArea.setBackgroundColor(palette.gridBackground)
        binding.pillRow.background = HomePaint.pill(this, palette)
        tintTexts(binding.pillRow, palette.text)
        binding.headerLabel.setTextColor(palette.text)
        binding.footerLabel.setTextColor(palette.text)
    }

    /**
     * The label and icon take one colour: black for kid-neutral tiles, the strong colour when
     * selected, and the palette's text colour otherwise. For example, on a kid theme firstItem
     * stays black even while call mode is selected.
     */
    private fun paintModeButton(button: ListItemViews, selected: Boolean) {
        button.root.isSelected = selected
        // On the kid themes every mode button except the two main ones keeps a
        // fixed dark colour, whether selected or not.
        val kidTheme = theme == Theme.KIDS_BLUE || theme == Theme.KIDS_PINK
        val kidNeutral = kidTheme && button !== binding.mainScreen.secondItem && button !== binding.mainScreen.thirdItem
        val textColor = if (kidNeutral) colorOf(R.color.black) else if (selected) strongColor() else colors.text
        button.label.setTextColor(textColor)
        ImageViewCompat.setImageTintList(button.icon, ColorStateList.valueOf(textColor))
    }

    private fun paintSafetyCard(badge: IconTextRowViews) {
        // The safety badge takes its box and colours from the theme.
        badge.root.setBackgroundResource(theme.safetyBackground)
        badge.primaryText.setTextColor(colorOf(theme.safetyTitleColor))
        badge.secondaryText.setTextColor(colorOf(theme.safetySubtitleColor))
        ImageViewCompat.setImageTintList(badge.icon, ColorStateList.valueOf(colorOf(theme.safetyIconColor)))
    }

    /**
     * selectedTab and the two tabs lose their box and get full opacity back. The selected tab
     * takes the frame colour, the others the text colour, and untintedTab has its tint removed.
     * The nine kiosk buttons and the pill label share the pill background, and labelRow's texts
     * turn white on their fixed pill drawable.
     */
    private fun paintTopButtons() {
        val circles = arrayOf(binding.mainScreen.startTab, binding.mainScreen.endTab)
        // The selected tab is a plain icon in the frame colour, with no box.
        val selected = ColorStateList.valueOf(colors.frame)
        binding.mainScreen.selectedTab.setBackgroundResource(0)
        binding.mainScreen.selectedTab.alpha = 1f
        ImageViewCompat.setImageTintList(binding.mainScreen.selectedTab, selected)
        val icon = ColorStateList.valueOf(colors.text)
        for (circle in circles) {
            circle.setBackgroundResource(0)
            circle.alpha = 1f
            ImageViewCompat.setImageTintList(circle, icon)
        }
        ImageViewCompat.setImageTintList(binding.mainScreen.untintedTab, null)
        // The kiosk buttons wear the pill box and the themed icon colour.
        for (pill in listOf(
            binding.kioskButton1, binding.kioskButton2, binding.kioskButton3, binding.kioskButton4, binding.kioskButton5,
            binding.kioskButton6, binding.kioskButton7, binding.kioskButton8, binding.kioskButton9,
        )) {
            pill.background = HomePaint.pill(this, colors)
            ImageViewCompat.setImageTintList(pill, icon)
        }
        binding.pillLabel.background = HomePaint.pill(this, colors)
        binding.pillLabel.setTextColor(colors.text)
        binding.mainScreen.topPill.setBackgroundResource(R.drawable.favorites_star_pill)
        binding.mainScreen.labelRow.setBackgroundResource(R.drawable.favorites_refresh_pill)
        for (i in 0 until binding.mainScreen.labelRow.childCount) {
            (binding.mainScreen.labelRow.getChildAt(i) as? TextView)?.setTextColor(colorOf(R.color.white))
        }

    }

    private fun placeBottomTools() {
        // Moves the bottom tools into their own holder when they are too tall
        // or would leave too little room below the search field.
        val panel = binding.bottomTools
        if (panel.parent === binding.bottomToolsHolder) return // already moved
        // Measured with the screen width as an upper bound and no height limit, which gives the
        // panel's natural height before it is placed.
        panel.measure(
            android.view.View.MeasureSpec.makeMeasureSpec(resources.displayMetrics.widthPixels, android.view.View.MeasureSpec.AT_MOST),
            android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED),
        )
        // Before layout the screen view's height is 0, so the display height is used instead.
        val realHeight = binding.screen.height.takeIf { it > 0 }
            ?: resources.displayMetrics.heightPixels
        val locPanel = IntArray(2).also { binding.screen.getLocationInWindow(it) }
        val locDisplay = IntArray(2).also { binding.mainScreen.inputField.getLocationInWindow(it) }
        // keypadTop is the search field's top within the screen view, and one key is taken as a
        // third of the grid's width. With a 2000 px height, a 500 px panel, the field ending at
        // 1300 and a 1080 px grid (keys of 360), 1300 + 360 = 1660 > 1500, so the panel moves.
        val keypadTop = locDisplay[1] - locPanel[1]
        val keypadBottom = keypadTop + binding.mainScreen.inputField.height
        val keyHeight = binding.gridArea.width / 3
        val tooTall = panel.measuredHeight > realHeight * 0.27f
        if (tooTall || keypadBottom + keyHeight > realHeight - panel.measuredHeight) {
            (panel.parent as ViewGroup).removeView(panel)
            binding.bottomToolsHolder.addView(panel, android.widget.FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER_HORIZONTAL))
            binding.bottomToolsHolder.visibility = View.VISIBLE
            // After the move, the grid keeps only 8dp of bottom padding.
            binding.gridArea.setPadding(binding.gridArea.paddingLeft, binding.gridArea.paddingTop,
                binding.gridArea.paddingRight, (8 * resources.displayMetrics.density).toInt())
        }
    }

    private fun px(@DimenRes res: Int): Int = resources.getDimensionPixelSize(res)

    /** Pulls the owner's website changes and starts the background work. Without
     *  a plan the screen is locked instead. */
    private fun refreshFromWebsite() {
        if (!Entitlements.hasPlan(this)) {
            lockForNoPlan()
            return
        }
        // The steps run in order inside one coroutine. The website pull and the mode check run on
        // IO; applying the sync, the labels, the app mode and the notice run back on the main
        // thread, where views may be touched. The notice waits for both pulls.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { pullWebsite(this@FaceWallActivity) }
            applyWebsiteSync(this@FaceWallActivity, null, null)
            applyEmergencyLabels()
            val modeChanged = withContext(Dispatchers.IO) { pullAppModeChange(this@FaceWallActivity) }
            if (modeChanged) {
                appMode = getAppMode(this@FaceWallActivity)
                applyAppMode()
            }
            maybeShowWebsiteNotice()
        }
        // Topic sync and the nightly job start at once, without waiting for the pull above.
        Push.syncTopics(this)
        NightUpdate.start(this)
        // Setup reminders only run during the first week (604800000 ms).
        val planStart = Entitlements.planStartMillis(this)
        // A plan start of 0 or less skips the reminders; 604800000 ms is seven days.
        if (planStart > 0L && System.currentTimeMillis() - planStart < 604800000L) {
            SetupReminders.start(this)
        }
    }

    private fun reload() {
        // reachLoaded is cleared first, so taps during the reload are parked in pendingTap. Faces
        // show before reach methods load. Reach methods load only with permission and at least one
        // face; otherwise the contacts request is made once per activity when faces exist.
        // reachLoaded is set afterwards on either path.
        reachLoaded = false
        lifecycleScope.launch {
            // If the permission is already granted, import right now.
            if (hasContactsPermission()) {
                // Relinking the faces to their contacts runs on the IO dispatcher, off the main thread.
                withContext(Dispatchers.IO) { reloadFaces(this@FaceWallActivity) }
            }
            faces = FaceStore.loadFaces(this@FaceWallActivity)
            showFaces()
            if (faces.isEmpty() || !hasContactsPermission()) {
                // Ask once, as soon as there are faces.
                if (faces.isNotEmpty() && !askedForContactsPermission) {
                    askedForContactsPermission = true
                    contactsRequestPending = true
                    contactsPermissionLauncher.launch(Manifest.permission.READ_CONTACTS)
                }
            } else {
                // Loads every face's reach methods into the map that describeFace and onFaceTapped
                // read, then rebinds the grid.
                reachMethods = ContactLoader(this@FaceWallActivity).load(faces.map { it.contactId })
                adapter.notifyDataSetChanged()
            }
            reachLoaded = true
            // A tap that arrived before contacts loaded: resolve it now.
            pendingTap?.let { waiting ->
                pendingTap = null
                onFaceTapped(waiting)
            }
        }
    }

    /**
     * Sets a square size. It is skipped when the view has no layout params yet or already has that
     * size, so no layout is requested needlessly.
     */
    private fun resize(view: View, width: Int) {
        val layoutParams = view.layoutParams ?: return
        if (layoutParams.width == width && layoutParams.height == width) return
        layoutParams.width = width
        layoutParams.height = width
        view.layoutParams = layoutParams
    }

    /**
     * Each of the five tiles gets its icon, short label, spoken description and action. The first
     * three pick a mode, the fourth turns on email mode, and the fifth opens the contacts screen
     * without changing the mode.
     */
    private fun setUpModeBar() {
        val modeBar = binding.mainScreen

        val callLabel =
            getString(R.string.lock_row_phone)
        val callDescription = getString(R.string.call_label)
        bindModeButton(
            modeBar.firstItem,
            R.drawable.ic_phonecall,
            callLabel,
            callDescription
        ) {
            setMode(Mode.CALL)
        }

        val messageLabel = getString(R.string.lock_row_messages)
        val messageDescription = getString(R.string.message_label)

        bindModeButton(modeBar.secondItem, R.drawable.ic_message, messageLabel,
            messageDescription
        ) {
            setMode(Mode.MESSAGE)
        }

        val videoLabel = getString(R.string.lock_row_video)

        val videoDescription = getString(R.string.video_label)

        bindModeButton(modeBar.thirdItem, R.drawable.ic_videocall, videoLabel,
            videoDescription
        ) {
            setMode(Mode.VIDEO)
        }

        val mailLabel = getString(R.string.lock_row_mail)
        val mailDescription = getString(R.string.email_label)
        bindModeButton(modeBar.fourthItem, R.drawable.ic_email, mailLabel, mailDescription) {
            setEmailMode()
        }

        val contactsLabel = getString(R.string.lock_row_contacts)
        val contactsDescription = getString(R.string.contacts_label)
        bindModeButton(modeBar.fifthItem, R.drawable.ic_contacts, contactsLabel, contactsDescription) {
            HomeContacts.open(this)
        }

        // Wires the remaining buttons of the main screen and bottom tools. The dialer, messaging
        // and connectivity buttons go through openFirst, so a fallback intent can be tried.
        setUpTopArea()
        modeBar.leaveButton.setOnClickListener { askToLeave() }
        binding.leaveButton.setOnClickListener { askToLeave() }
        modeBar.addFaceButton.setOnClickListener { faceFlow.startAdd(true) }
        modeBar.settingsButton.setOnClickListener { PhoneSettingsActivity.openSettingsChoice(this) }
        modeBar.binButton.setOnClickListener { BinSelector.show(this) }
        modeBar.frontRowButton.setOnClickListener { addToFrontRow() }
        modeBar.appsButton.setOnClickListener {
            startActivity(Intent(this, ChiamiAppsActivity::class.java))
        }
        modeBar.dressUpButton.setOnClickListener { chooseFaceToDressUp() }
        modeBar.favouritesButton.setOnClickListener {
            startActivity(Intent(this, FavouritesActivity::class.java))
        }
        modeBar.favouritesButton.contentDescription = getString(R.string.favourites_desc)
        binding.voiceRecorderButton.setOnClickListener { openVoiceRecorder() }
        binding.videoCameraButton.setOnClickListener { openVideoCamera() }
        binding.cameraButton.setOnClickListener { openCamera() }
        modeBar.inviteButton.setOnClickListener {
            startActivity(Intent(this, InviteActivity::class.java))
        }
        binding.dialerButton.setOnClickListener {
            openFirst(Intent("android.intent.action.DIAL"))
        }
        binding.messagingButton.setOnClickListener { openMessaging() }
        binding.pinButton.setOnClickListener { managePin() }
        binding.wifiButton.setOnClickListener { openWifiSettings() }
        binding.bluetoothButton.setOnClickListener { openBluetoothSettings() }
        binding.topRow.post { fitTopRowTexts() }
        // Selecting call mode last marks the first tile as selected once every tile has been
        // bound.
        setMode(Mode.CALL)
    }

    private fun openMessaging() {
        // The default messaging app, else anything that can send an SMS.
        openFirst(
            Intent.makeMainSelectorActivity(
                "android.intent.action.MAIN",
                "android.intent.category.APP_MESSAGING"
            ),
            Intent("android.intent.action.SENDTO", Uri.parse("smsto:"))
        )
    }

    /**
     * Wi-Fi settings first, the general wireless settings as fallback; Bluetooth below does the
     * same.
     */
    private fun openWifiSettings() {
        openFirst(
            Intent("android.settings.WIFI_SETTINGS"),
            Intent("android.settings.WIRELESS_SETTINGS")
        )
    }

    private fun openBluetoothSettings() {
        openFirst(
            Intent("android.settings.BLUETOOTH_SETTINGS"),
            Intent("android.settings.WIRELESS_SETTINGS")
        )
    }

    private fun setEmailMode() {
        // Email mode rides on call mode: the email tile lights instead of the call tile,
        // and reverts to call mode after a minute.
        setMode(Mode.CALL)
        emailMode = true
        with(binding.mainScreen) {
            paintModeButton(
                firstItem,
                selected = false
            )
            paintModeButton(
                fourthItem,
                selected = true
            )
        }
        // setMode cleared the timer and, in call mode, posted none, so the minute starts here.
        // Because mode stays CALL, touches in dispatchTouchEvent do not extend it; email mode ends
        // a minute after it was chosen unless another tile is picked first.
        idleHandler.removeCallbacks(revertToCall)
        idleHandler.postDelayed(
            revertToCall,
            IDLE_REVERT_MS
        )
    }

    private fun setMode(new: Mode) {
        // Sets the mode, ends email mode and repaints all five tiles; the fourth and fifth are
        // never marked selected here. The grid is rebound if the adapter has been created, since
        // face cells depend on the mode.
        mode = new
        emailMode = false
        with(binding.mainScreen) {
            paintModeButton(firstItem, selected = new == Mode.CALL)
            paintModeButton(secondItem, selected = new == Mode.MESSAGE)
            paintModeButton(thirdItem, selected = new == Mode.VIDEO)
            paintModeButton(fourthItem, selected = false)
            paintModeButton(fifthItem, selected = false)
        }
        if (::adapter.isInitialized) adapter.notifyDataSetChanged()

        // CALL mode stays on; any other mode reverts to CALL after 60 seconds.
        idleHandler.removeCallbacks(revertToCall)
        if (new != Mode.CALL) idleHandler.postDelayed(
            revertToCall,
            IDLE_REVERT_MS
        )
    }

    private fun setUpBottomBar() {
        val bottom = binding.bottomBar
        // Labels go on first, so the hold button is named before it is first drawn. The button
        // needs three seconds of holding before callEmergency runs; the safety card opens the
        // find-me screen.
        applyEmergencyLabels()
        with(bottom.holdButton) {
            setSubLabel(getString(R.string.emergency_hold_hint))
            holdDurationMs = 3000L
            setOnHoldComplete { callEmergency() }
        }

        bindSafetyCard(
            bottom.safetyCard,
            R.drawable.ic_face_add,
            R.dimen.mode_icon_size,
            getString(R.string.report_text_safetycard),
            getString(R.string.custom_face_row),
            getString(R.string.email_wants)
        ) {
            startActivity(Intent(this, FindMeActivity::class.java))
        }

        OwnerBanner.bind(bottom.ownerBanner)
    }

    private fun callEmergency() {
        // A direct call is tried first; if PhoneLauncher cannot place it, the dialer opens with
        // the emergency number instead.
        if (!PhoneLauncher.callEmergencyNumber(this@FaceWallActivity)) {
            PhoneLauncher.dialEmergencyNumber(this@FaceWallActivity)
        }
    }

    private fun layoutBottomRows() {
        fitBottomRow(binding.recordRow)
        fitBottomRow(binding.recordRow2)
        // placeBottomTools runs after both rows are sized and measures the tools panel as it
        // stands then.
        placeBottomTools()
    }

    private fun setUpPager() {
        // The adapter reports activation, long-press settings and finished drags. Settings are
        // ignored once the activity is finishing, and a finished drag saves the new order.
        adapter = FaceGridAdapter(
            scope = lifecycleScope,
            onActivate = { face ->
                // A plain face is reached the home's own way; a group face through Groups.
                if (!Groups.isGroup(face)) OnFaceTapped(this)(face) else lifecycleScope.launch {
                    // Groups.activateFace runs inside the coroutine; a false result shows the
                    // cannot-reach dialog.
                    if (!Groups.activateFace(this@FaceWallActivity, face, lifecycleScope, colors)) {
                        showCannotReach(
                            face,
                            getString(
                                if (Groups.isGroup(face)) {
                                    R.string.groups_call_failed_title
                                } else {
                                    R.string.cannot_reach_title
                                },
                            ),
                        )
                    }
                }
            },
            onSettings = { face ->
                if (!isFinishing) openFaceSettings(face)
            },
            onDragEnded = { orderedFaces -> saveOrder(orderedFaces) },
        )
        adapter.setSampleLabel(getString(R.string.sample_colors))
        // Columns are half the faces per page, so 4 faces give 2 columns and Easy mode's 6 give 3;
        // onResume updates the span when the setting changes.
        binding.faceGrid.layoutManager = GridLayoutManager(this, facesPerPage / 2)
        // Two rows of faces fill a page, the height of the wall's scroll view.
        binding.faceScroll.addOnLayoutChangeListener { v, _, top, _, bottom, _, oldTop, _, oldBottom ->
            if (bottom - top != oldBottom - oldTop) v.post { adapter.pageHeightPx = v.height; adapter.notifyDataSetChanged() }
        }
        binding.faceGrid.adapter = adapter
        // Without an item animator, the many notifyDataSetChanged calls redraw without change
        // animations.
        binding.faceGrid.itemAnimator = null
        // Every edit recomputes the trimmed search text and redraws the wall at once, with no
        // delay between keystrokes.
        binding.mainScreen.inputField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                searchText = s?.toString()?.trim().orEmpty()
                showSearchClose()
                showFaces()
            }
        })
        setUpSearchKeyboard()
    }

    /**
     * Saves the grid's new order. The grid holds only the faces after the family row (or the
     * search matches) plus samples, so the moved faces take the places these faces had in the
     * whole list and every other face stays where it was.
     */
    private fun saveOrder(orderedFaces: List<Face>) {
        // Samples (negative ids) and id 0 are left out. With faces A to F where the grid holds E
        // and F, dragged to F, E: A to D keep their places, and the two slots that held E and F
        // now take F, then E.
        val moved = ArrayDeque(orderedFaces.filter { it.contactId > 0L })
        val ids = moved.map { it.contactId }.toSet()
        faces = faces.map { if (it.contactId in ids) moved.removeFirst() else it }
        FaceStore.saveFaces(this, faces)
    }

    private fun setUpSearchKeyboard() {
        val input = binding.mainScreen.inputField
        binding.focusHolder.isFocusableInTouchMode = true
        // Any editor action, such as Done or Search, closes the keyboard and is reported as
        // handled.
        input.setOnEditorActionListener { _, _, _ ->
            closeSearchKeyboard()
            true
        }
        // Focus changes update the close mark and hide the bottom tools while the field has focus.
        input.setOnFocusChangeListener { _, _ ->
            showSearchClose()
            showBottomTools()
        }
        // A finger lifted over the end mark clears the search and consumes the touch; any other
        // touch is left to the field.
        input.setOnTouchListener { v, event ->
            if (event.actionMasked == MotionEvent.ACTION_UP &&
                touchedSearchClose(v as EditText, event)
            ) {
                clearSearch()
                true
            } else {
                false
            }
        }
        // Drop focus from the search field once the keyboard has been hidden.
        var keyboardVisible = false
        // keyboardVisible is captured by the listener and remembers the last layout's state, so
        // focus is dropped only on the change from shown to hidden, not on every layout while the
        // keyboard stays hidden.
        binding.focusHolder.viewTreeObserver.addOnGlobalLayoutListener {
            val insets = ViewCompat.getRootWindowInsets(binding.focusHolder)
            val visible = insets?.isVisible(WindowInsetsCompat.Type.ime()) == true
            if (keyboardVisible && !visible && input.hasFocus()) {
                input.clearFocus()
                binding.focusHolder.requestFocus()
            }
            keyboardVisible = visible
        }
        // Sets the initial close mark before any focus or text change has happened.
        showSearchClose()
    }

    private fun setUpTopArea() {
        binding.mainScreen.let { bar ->
            val mediumDate =
                DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date())
            // The date uses the locale's best pattern for weekday, abbreviated month and day, so
            // order and punctuation follow the locale, and it falls back to the medium date if the
            // result is blank.
            bar.hintText.text = android.text.format.DateFormat.format(
                android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEMMMd"),
                System.currentTimeMillis(),
            ).toString().ifBlank { mediumDate }
            // The date opens the calendar, the clock the alarms, both weather labels the weather,
            // and bottomBar the find-me screen.
            bar.hintText.setOnClickListener { openCalendar() }
            bar.clockView.setOnClickListener { openAlarms() }
            bar.subtitleLabel.setOnClickListener { openWeather() }
            bar.titleLabel.setOnClickListener { openWeather() }
            showWeather()
            bar.bottomBar.setOnClickListener { openFindMe() }
            paint911()
            // actionsRow acts as a hold control: three seconds of holding opens the dialer with
            // the emergency number. Its label names the emergency contact, and it has no glow or
            // sub-label.
            bar.actionsRow.apply {
                setGlowColor(0)
                label = EmergencyContacts.getEmergencyLabel(this@FaceWallActivity)
                subLabel = ""
                contentDescription = EmergencyContacts.getEmergencyTextFor(
                    this@FaceWallActivity,
                    R.string.call_emergency,
                )
                holdDurationMs = 3000L
                onHoldComplete = { ensureDialer() }
            }
            binding.settingsButton.setOnClickListener { openGroups() }
            // Tapping the right panel tries to pull down the notification shade.
            bar.rightPanel.setOnClickListener { expandStatusBar() }
        }
    }

    private fun openCalendar() {
        // Opens the default calendar app through its category; PhoneLauncher's toast appears when
        // none exists.
        val intent = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_APP_CALENDAR)
        if (!PhoneLauncher.startIntent(this, intent)) PhoneLauncher.showToast(this)
    }

    private fun openAlarms() {
        startActivity(Intent(this, AlarmsActivity::class.java))
    }

    private fun openWeather() {
        HomeWeather.open(this)
    }

    private fun openFindMe() {
        startActivity(Intent(this, FindMeActivity::class.java))
    }

    private fun ensureDialer() {
        if (!PhoneLauncher.dialEmergencyNumber(this)) PhoneLauncher.showToast(this)
    }

    private fun openGroups() {
        Groups.show(this)
    }

    private fun expandStatusBar() {
        // StatusBarManager is not public API, so it is reached through reflection.
        val opened = runCatching {
            // Any failure, whether a missing service, class or method or a refused call, is caught
            // by runCatching and reported with a toast.
            val service = getSystemService("statusbar")
            val manager = Class.forName("android.app.StatusBarManager")
            manager.getMethod("expandNotificationsPanel").invoke(service)
        }.isSuccess
        if (!opened) {
            Toast.makeText(this, R.string.notifications_unavailable, Toast.LENGTH_LONG).show()
        }
    }

    private fun showBattery(intent: Intent?) {
        if (intent == null) return
        // Missing extras default to level -1 and scale 100, which count as full, so the warning
        // stays hidden. For example, level 15 of 100 unplugged gives 15% and shows the warning;
        // 21%, or any plugged state, hides it. Once shown, the date line is refitted because the
        // chip adds width.
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0
        val percent = if (level >= 0 && scale > 0) level * 100 / scale else 100
        val low = percent <= 20 && !plugged
        binding.mainScreen.statusText.visibility = if (low) View.VISIBLE else View.GONE
        if (low) {
            binding.mainScreen.statusText.text = getString(R.string.battery_low, percent)
            binding.mainScreen.statusText.background = HomePaint.topButton(this, colors)
            binding.mainScreen.statusText.setTextColor(colors.text)
            fitDateLine()
        }
    }

    private fun showBottomTools() {
        // The bottom tools are hidden in Easy mode and while the search field has focus.
        val searching = appMode == AppMode.EASY || binding.mainScreen.inputField.hasFocus()
        binding.bottomTools.visibility = if (searching) View.GONE else View.VISIBLE
    }

    private fun showCannotReach(face: Face, title: String) {
        // Skipped once the activity is finishing or destroyed, since a dialog cannot attach to a
        // window that is going away. The edit button opens the face's settings, behind the PIN
        // where one is required.
        if (isFinishing || isDestroyed) return
        val builder = AlertDialogBuilder(this)
        builder.setMessage(getString(R.string.cannot_reach_message, face.displayName))
        builder.setTitle(title)
        builder.setPositiveButton(R.string.edit_contact) { _, _ -> openFaceSettings(face) }
        builder.setNegativeButton(R.string.got_it, null)
        builder.show()
    }

    private fun showContactsNeeded() {
        // Same guard. The positive button opens this app's system settings page, where the
        // permission can be granted.
        if (isFinishing || isDestroyed) return
        val builder = AlertDialogBuilder(this)
        builder.setMessage(R.string.contacts_permission_required)
        builder.setPositiveButton(R.string.open_settings) { _, _ -> openAppDetails() }
        builder.setNegativeButton(R.string.later, null)
        builder.show()
    }

    private fun openAppDetails() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", packageName, null))
        if (!PhoneLauncher.startIntent(this@FaceWallActivity, intent)) {
            PhoneLauncher.showToast(this@FaceWallActivity)
        }
    }

    private fun showFaces() {
        // Hides the empty state each time. While searching, only stored faces whose name, or a
        // word of it, starts with the query are shown, in stored order, with the family row hidden
        // and no samples. "ann m" matches "Ann Marie" only through the whole name, since no single
        // word contains a space.
        binding.emptyState.visibility = View.GONE
        val query = searchText.lowercase()
        if (query.isNotEmpty()) {
            binding.mainScreen.chipScroll.visibility = View.GONE
            adapter.submit(
                faces.filter { face ->
                    val name = face.displayName.lowercase()
                    name.split(' ').any { word -> word.startsWith(query) } ||
                        face.displayName.lowercase().startsWith(query)
                }
            )
            return
        }

        // Fill the wall up to ten faces with the bundled sample photos.
        val samples = if (faces.size < 10) {
            // Sample assets are copied once into filesDir/samples and reused, and a missing or
            // empty file is copied again. The sample at position index uses the index-th asset
            // name in sorted order, so with 3 stored faces samples 3 to 9 take names 3 to 9. A
            // missing name or a failed copy gives a sample with no photo.
            val dir = File(filesDir, "samples")
            val names = runCatching { assets.list("samples")?.sorted() }
                .getOrNull()
                .orEmpty()
                .filter { it.endsWith(".jpg") || it.endsWith(".png") }
            (faces.size until 10).map { index ->
                val path = names.getOrNull(index)?.let { name ->
                    runCatching {
                        dir.mkdirs()
                        val out = File(dir, name)
                        if (!out.exists() || out.length() == 0L) {
                            assets.open("samples/$name").use { input ->
                                out.outputStream().use { output -> input.copyTo(output) }
                            }
                        }
                        out.absolutePath
                    }.getOrNull()
                }
                // Sample ids are -(index + 1), so with 3 faces they run from -4 to -10, and
                // onFaceTapped treats a tap on any of them as the add tile.
                Face(-(index + 1L), null, "", path, index)
            }
        } else {
            emptyList()
        }

        // The first four faces go to the family row, the rest to the grid.
        val labeledFaces = faces + samples
        // With 2 stored faces plus 8 samples, making 10, the first 4 (both faces and 2 samples)
        // fill the family row and the grid gets the other 6.
        val family = labeledFaces.take(FAMILY_COUNT)
        binding.mainScreen.chipScroll.isVisible = family.isNotEmpty()
        showFamily(family)
        adapter.submit(labeledFaces.drop(FAMILY_COUNT))
    }

    /**
     * Fill the family row.
     *
     * The circles are sized so that all of them, with the gaps between, fit across the
     * screen width, but never larger than the tile diameter.
     */
    private fun showFamily(contacts: List<Face>) {
        val row = binding.mainScreen.scrollContainer
        row.removeAllViews()

        // With a 16 px item margin the step is 24 px. On a 1080 px screen with 24 px side margins,
        // 1032 px remain, and four tiles get (1032 − 72) / 4 = 240 px, unless tile_diameter is
        // smaller. An empty list still divides by 1.
        val gap = resources.getDimensionPixelSize(R.dimen.item_margin)
        val step = gap / 2 + gap // The space left between two neighbouring tiles.

        val available = resources.displayMetrics.widthPixels -
            2 * resources.getDimensionPixelSize(R.dimen.thirds_margin)
        val count = contacts.size.coerceAtLeast(1)
        val fitWidth = (available - (count - 1) * step) / count

        val maximum = resources.getDimensionPixelSize(R.dimen.tile_diameter)
        val diameter = minOf(maximum, fitWidth)

        contacts.forEachIndexed { index, contact ->
            val tile = CircleFaceView(this)
            tile.layoutParams = LinearLayout.LayoutParams(diameter, diameter).apply {
                // Every tile after the first is set apart by one and a half gaps.
                if (index > 0) {
                    marginStart = step
                }
            }

            // Family tiles use a round frame and a 2.5 ring in the ring colour, whatever frame the
            // face's own look has; the other look settings are kept.
            tile.setRing(colors.ring, 2.5f)
            tile.setLook(contact.look.copy(frameShape = FrameShape.ROUND))
            // The spoken description follows the current mode through describeFace. A tap reaches
            // the face in that mode, and a long press opens its settings and consumes the event.
            tile.contentDescription = describeFace(contact)
            tile.isClickable = true
            tile.isFocusable = true
            tile.setOnClickListener { onFaceTapped(contact) }
            tile.setOnLongClickListener {
                openFaceSettings(contact)
                true
            }

            val noContact = contact.contactId < 0L
            val photoPath = contact.photoPath
            val onDevice = !photoPath.isNullOrEmpty()

            // A face without a phone contact but with its own photo is labelled as such.
            tile.setNameLabel(if (noContact && onDevice) getString(R.string.not_on_phone) else null)

            // A cached bitmap at size 300 is used at once. Otherwise it loads in a coroutine tied
            // to this activity's lifecycle and is set on the tile if it arrives.
            if (!photoPath.isNullOrEmpty()) {
                val cached = BitmapCache.getCachedBitmap(photoPath, 300)
                if (cached != null) {
                    tile.setFaceBitmap(cached)
                } else {
                    lifecycleScope.launch {
                        val bitmap = BitmapCache.loadBitmapAsync(photoPath, 300)
                        if (bitmap != null) {
                            tile.setFaceBitmap(bitmap)
                        }
                    }
                }
            } else {
                // Without a photo the tile shows text instead: the not-on-phone label for samples
                // and other faces without a contact, the first name otherwise, in the strong
                // colour.
                val name = if (noContact) {
                    getString(R.string.not_on_phone)
                } else {
                    Initials.firstName(contact.displayName)
                }
                tile.setNameText(name)
                tile.setInitialsColor(strongColor())
            }

            row.addView(tile)
        }
    }

    /**
     * Fill the front row with the saved app entries.
     *
     * An entry with an icon is shown as that icon; one without is shown as a text pill
     * in the accent colour.
     */
    private fun showFrontRow() {
        // Entries that can no longer be resolved are left out of the row but not removed from
        // storage. Each box is 40dp plus a 6dp gap on a side, with a 6dp end margin; at density 3
        // that gives 138 px boxes 18 px apart, with icons padded 9 px.
        val row = binding.mainScreen.chipRow
        row.removeAllViews()

        val size = (FRONT_ROW_ICON_DP * resources.displayMetrics.density).toInt()
        val gap = (FRONT_ROW_GAP_DP * resources.displayMetrics.density).toInt()

        val entries = FrontRowEntries.loadEntries(this)
            .mapNotNull { FrontRowEntries.resolveEntry(this, it) }

        entries.forEach { entry ->
            val view: View = if (entry.icon != null) {
                ImageView(this).apply {
                    setImageDrawable(entry.icon)
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setPadding(gap / 2, gap / 2, gap / 2, gap / 2)
                }
            } else {
                TextView(this).apply {
                    text = entry.subtitle
                    gravity = Gravity.CENTER
                    setTextSize(18f)
                    setTypeface(typeface, Typeface.BOLD)
                    setTextColor(colors.accent)
                    background = HomePaint.pill(this@FaceWallActivity, colors)
                }
            }

            view.contentDescription = entry.label
            view.isClickable = true
            view.isFocusable = true
            // Distinguish between quick click and hold
            view.setOnClickListener { openFrontRowEntry(entry) }
            // A long press asks before removing the entry and consumes the event, so no click
            // follows it.
            view.setOnLongClickListener {
                askToRemoveFromFrontRow(entry)
                true
            }

            row.addView(
                view,
                LinearLayout.LayoutParams(size + gap, size + gap).apply {
                    marginEnd = gap
                },
            )
        }
    }

    private fun openFrontRowEntry(entry: AppEntry) {
        // launchEntry reports failure with false, and a toast tells the user the entry could not
        // be opened.
        if (!FrontRowEntries.launchEntry(this, entry.entry)) {
            Toast.makeText(this, R.string.front_row_open_failed, Toast.LENGTH_LONG).show()
        }
    }

    private fun askToRemoveFromFrontRow(entry: AppEntry) {
        // Ask before taking the entry off the front row.
        val builder = AlertDialogBuilder(this)
        builder.setMessage(getString(R.string.front_row_remove_prompt, entry.label))
        // The list is reloaded from storage, the first equal entry is removed, and the rest is
        // written back as a JSON array under the front-row preferences; the row is then rebuilt
        // from storage.
        builder.setPositiveButton(R.string.remove) { _, _ ->
            val remaining = FrontRowEntries.loadEntries(this) - entry.entry
            getSharedPreferences("chiami_front_row", MODE_PRIVATE).edit()
                .putString("entries", JSONArray(remaining).toString())
                .apply()
            showFrontRow()
        }
        builder.setNegativeButton(R.string.cancel, null)
        builder.show()
    }

    /**
     * Show a notice dialog over the home screen, with an action button when
     * [actionLabel] is given and a plain confirmation button otherwise.
     */
    private fun showNotice(
        title: String,
        message: String,
        actionLabel: String?,
        action: () -> Unit,
    ) {
        // The flag is set before the dialog exists, so maybeShowWebsiteNotice cannot open a second
        // one meanwhile. The dismiss listener clears it however the dialog closes, whether by a
        // button or by back.
        noticeShowing = true
        val builder = AlertDialogBuilder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        // Clear the flag only once the dialog is actually down.
        builder.setOnDismissListener(DialogInterface.OnDismissListener { noticeShowing = false })
        if (actionLabel != null) {
            builder.setPositiveButton(actionLabel, DialogInterface.OnClickListener { _, _ -> action() })
            builder.setNegativeButton(R.string.close, null)
        } else {
            builder.setPositiveButton(R.string.ok, null)
        }
        builder.show()
    }

    /**
     * Show the close indicator while the search field has focus or holds text.
     *
     * It is a drawable at the end of the field itself, on the left in right-to-left
     * locales.
     */
    private fun showSearchClose() {
        // The start drawable is set to the close icon on every call; only the small end mark
        // toggles, and it is the one touchedSearchClose tests. Both are tinted with the palette's
        // tint colour.
        val search = binding.mainScreen.inputField
        val visible = search.hasFocus() || search.text.length > 0
        search.setCompoundDrawablesRelativeWithIntrinsicBounds(
            ContextCompat.getDrawable(this, R.drawable.ic_close),
            null,
            if (visible) ContextCompat.getDrawable(this, R.drawable.ic_close_small) else null,
            null,
        )
        search.compoundDrawableTintList = ColorStateList.valueOf(colors.tint)
    }

    /**
     * The weather line: the cached value is shown at once, and the freshly loaded one
     * replaces it when it arrives.
     */
    private fun showWeather() {
        // put hides both weather labels together when the line is blank and refits the date line
        // either way. A null result from the fresh load keeps the cached line on screen.
        val bar = binding.mainScreen

        fun put(line: String?) {
            val empty = line.isNullOrBlank()
            bar.subtitleLabel.text = line ?: ""
            bar.subtitleLabel.visibility = if (empty) View.GONE else View.VISIBLE
            // Shown together with the weather line, hidden when there is none.
            bar.titleLabel.visibility = if (empty) View.GONE else View.VISIBLE
            fitDateLine()
        }

        put(HomeWeather.cached(this))
        lifecycleScope.launch {
            HomeWeather.load(this@FaceWallActivity)?.let { put(it) }
        }
    }

    /**
     * Restart the screen-saver timer, and keep the screen lit only while the saver is
     * enabled and the battery allows it.
     */
    private fun startSaverClock() {
        // Called on every touch and on resume. The pending saver is removed first, so at most one
        // is scheduled. Keeping the screen on needs both the saver setting and ScreenSaver's
        // battery check; otherwise the flag is cleared and the screen may time out normally.
        idleHandler.removeCallbacks(showSaver)

        val wanted = ScreenSaver.enabled(this)
        if (wanted && ScreenSaver.batteryAllowsScreenOn(this)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        if (wanted) {
            idleHandler.postDelayed(showSaver, SCREEN_SAVER_DELAY_MS)
        }
    }

    /** The colour for text drawn directly on the theme background. */
    private fun strongColor(): Int = if (colors.isDark) colors.accent else colors.muted

    /**
     * Whether the touch landed on the close mark rather than on the field itself.
     *
     * Drawables are not views, so the mark's area is worked out from the field's end
     * padding, the drawable's width and a small touch slop.
     */
    private fun touchedSearchClose(search: EditText, event: MotionEvent): Boolean {
        // compoundDrawablesRelative[2] is the end drawable, absent while the mark is hidden. At
        // density 2, with a 24 px mark and 20 px end padding, reach is 24 + 20 + 32 = 76, so in
        // left-to-right layouts x ≥ width − 76 counts, and in right-to-left layouts x ≤ 76.
        val mark = search.compoundDrawablesRelative[2] ?: return false
        val reach = mark.bounds.width() + search.paddingEnd +
            (SEARCH_CLOSE_SLOP_DP * resources.displayMetrics.density).toInt()
        val rightToLeft = search.layoutDirection == View.LAYOUT_DIRECTION_RTL

        return if (rightToLeft) event.x <= reach else event.x >= search.width - reach
    }

    /** The wall's floors as page dots: one dot a floor, the one at the top lit. */
    private fun applyScrollFloors(top: Int, bottom: Int) {
        // Dots are rebuilt only when the number of floors changes (floors 0 to 2 need three dots);
        // otherwise only the lit dot moves.
        if (binding.pageDots.childCount != bottom + 1) buildDots(bottom + 1)
        updateDots(top)
    }

    /** Show which page is showing out of how many there are. */
    private fun updateDots(page: Int) {
        // The lit dot gets the active background and every other dot the plain one. The whole
        // indicator is described as page n of total, counted from 1, only when there is more than
        // one dot.
        val total = binding.pageDots.childCount

        for (index in 0 until total) {
            binding.pageDots.getChildAt(index).setBackgroundResource(
                if (index == page) R.drawable.bg_dot_active else R.drawable.bg_dot,
            )
        }

        if (total > 1) {
            binding.pageDots.contentDescription =
                getString(R.string.area_image_pager, page + 1, total)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every touch restarts the screen-saver timer.
        startSaverClock()

        // Only the initial press is checked, so a drag that starts inside the field does not close
        // the keyboard.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN && ::binding.isInitialized) {
            val searchField: View = binding.mainScreen.inputField
            // A press outside the focused search field closes the keyboard.
            if (searchField.hasFocus() && isOutside(searchField, ev)) {
                closeSearchKeyboard()
            }
        }

        // Away from the call mode, every touch restarts the timer that returns to it.
        if (mode != Mode.CALL) {
            idleHandler.removeCallbacks(revertToCall)
            idleHandler.postDelayed(revertToCall, QUIET_RETURN_MS)
        }

        // The event still goes on to the views; none of the side effects above consume a touch.
        return super.dispatchTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen is installed before super.onCreate, as the splash screen library
        // expects.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        binding = FaceWallBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Keep the system bars hidden on the wall.
        hideStatusBar()

        enableEdgeToEdge()
        hideStatusBar()

        // The pager comes first because applyLayout writes the adapter's colours and sizes, which
        // would fail on the uninitialised lateinit adapter.
        setUpPager()
        layoutBottomRows()
        setUpModeBar()
        setUpBottomBar()
        // Paints the stored theme at once, so a fresh install is painted too.
        applyLayout()

        // Page dots follow the wall's floors only in call mode; in other modes scrolling leaves
        // them as they are.
        binding.faceScroll.onScrollFloorsChanged = { top, bottom ->
            if (mode == Mode.CALL) applyScrollFloors(top, bottom)
        }
        // First run: the setup screen opens over the wall until setup is done.
        if (savedInstanceState == null && !getSharedPreferences("chiami_settings", MODE_PRIVATE).getBoolean("setup_done", false)) {
            onSetupClicked(binding.root)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes onResume's home-category check see this new intent rather than the one
        // that created the activity.
        setIntent(intent)
        // This screen is already running, so a new intent doesn't rebuild it.
        // Clear the search and return to the top instead, so an old filter can't hide
        // a face. The home check is done in onResume, so it takes effect whichever
        // way the wall was reached.
        if (::binding.isInitialized) {
            clearSearch()
            binding.faceScroll.scrollTo(0, 0)
        }
    }

    override fun onPause() {
        super.onPause()
        // Both timers stop while another screen is in front; onResume posts them again.
        idleHandler.removeCallbacks(revertToCall)
        idleHandler.removeCallbacks(showSaver)
    }

    override fun onResume() {
        super.onResume()
        hideStatusBar()

        // While the owner's away window from this boot is still running (at most ten
        // minutes), a home press may leave this screen; otherwise the window is cleared.
        val prefs = getSharedPreferences("chiami_owner_exit", MODE_PRIVATE)
        // A stored time of zero means no away window. Four minutes after leaving on the same boot,
        // remaining is 360000, within the 600000 limit, so a home-category intent is forwarded.
        // Any other intent, a reboot, or an expired or out-of-range window clears it.
        val awayUntil = prefs.getLong("away_until_elapsed", 0L)
        if (awayUntil != 0L) {
            val sameBoot = prefs.getInt("away_boot_count", -1) ==
                Settings.Global.getInt(contentResolver, "boot_count", -1)
            val remaining = awayUntil - SystemClock.elapsedRealtime()
            if (sameBoot && remaining > 0L && remaining <= 600000L) {
                val current: Intent? = intent
                if (current != null && current.hasCategory(Intent.CATEGORY_HOME)) {
                    // When forwarding succeeds, the rest of onResume is skipped.
                    if (OwnerExitGate.forwardHome(this)) {
                        return
                    }
                } else {
                    OwnerExitGate.clear(this)
                }
            } else {
                OwnerExitGate.clear(this)
            }
        }

        // Without an active plan the wall is locked.
        if (!Entitlements.hasEntitlement(this)) {
            // Returning here leaves the component disabled and skips every refresh below; the
            // entry is switched back on only by a later resume with an entitlement.
            lockForNoPlan()
            return
        }

        // Restore the home-screen entry if it was switched off.
        val home = ComponentName(packageName, PACKAGE_CHIAMI_HOME_ENTRY)
        try {
            if (packageManager.getComponentEnabledSetting(home)
                != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
            ) {
                packageManager.setComponentEnabledSetting(
                    home,
                    PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                    PackageManager.DONT_KILL_APP,
                )
            }
        } catch (e: Exception) {
            // Never fail the resume over the home entry.
            Log.w(TAG, "Could not change the home screen entry", e)
        }

        // Reapply the layout if the wall background or colours changed.
        val latestTheme = getWallBackground(this)
        // Only a real change repaints; setMode(mode) then repaints the tiles in the new colours
        // for the mode already chosen.
        val latestColors = getThemeColour(this)
        if (latestTheme != theme || latestColors != colors) {
            theme = latestTheme
            colors = latestColors
            applyLayout()
            setMode(mode)
        }

        appMode = getAppMode(this)
        if (appMode == AppMode.KIDS) {
            // Re-apply the blocked set.
            KidsSafety.hideBlockedApps(this)
            // familyLinkAsked keeps the Family Link screen from reopening on every resume while
            // Family Link stays inactive.
            if (!KidsSafety.isFamilyLinkActive(this) && !familyLinkAsked) {
                familyLinkAsked = true
                familyLinkLauncher.launch(FamilyLinkRequiredActivity.intent(this))
            }
        }

        // The press-and-hold time for faces is read again on every resume.
        adapter.holdMs = getFaceHoldMs(this)

        // applyAppMode runs on every resume, redoing visibility, sizes and the front row even when
        // the mode has not changed.
        applyAppMode()
        // Easy mode hides today's readings; otherwise they load in the background.
        if (appMode != AppMode.EASY) {
            // Outside Easy mode the health row is cast to HealthRowView and bound when loading
            // finishes; in Easy mode it is hidden and not loaded.
            lifecycleScope.launch {
                (binding.sidePanel.readings.healthRow as HealthRowView).bind(HealthRow.load(this@FaceWallActivity))
            }
        } else {
            binding.sidePanel.readings.healthRow.visibility =
                android.view.View.GONE
        }
        applyEmergencyLabels()
        // Pull the photos and numbers set up on the website.
        refreshFromWebsite()
        // Easy mode always shows six faces per page.
        val latestPerPage = if (getAppMode(this) == AppMode.EASY) 6 else getFacesPerPage(this)
        // The grid's span and the adapter's page size change only when the count differs; going
        // from 4 to 6 gives three columns instead of two.
        if (latestPerPage != facesPerPage) {
            facesPerPage = latestPerPage
            // A page is two rows of half the faces per page.
            (binding.faceGrid.layoutManager as GridLayoutManager).spanCount = facesPerPage / 2
            adapter.perPage = facesPerPage
        }

        showWeather()

        // Start on the wall of faces and reload them in case Settings changed since
        // we were last on screen.
        setMode(Mode.CALL)
        // reload's coroutine may still be loading when maybeAskForCallPermission checks faces;
        // onContactsPermissionResult asks again after a contacts prompt.
        reload()
        maybeAskForCallPermission()
        startSaverClock()
    }

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // ACTION_BATTERY_CHANGED is sticky, so registering returns the latest battery state, which
        // is shown at once rather than on the next change; the receiver is not exported.
        val sticky = ContextCompat.registerReceiver(
            this, batteryReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED,
        )
        showBattery(sticky)
    }

    override fun onStop() {
        // runCatching swallows the exception unregisterReceiver throws when the receiver is not
        // registered.
        runCatching { unregisterReceiver(batteryReceiver) }
        super.onStop()
    }

    /**
     * Re-hide the system bars once the window has focus, when hiding them can
     * actually take effect.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) hideStatusBar()
    }

    companion object {
        // Handlers the Java dispatchers (FaceWall*.java and the other ui/*.java holders) call;
        // each runs this screen's own code for that action.
        @JvmStatic fun onCalendarClick(a: FaceWallActivity, view: View) = a.openCalendar()
        @JvmStatic fun onAlarmsClick(a: FaceWallActivity, view: View) = a.openAlarms()
        @JvmStatic fun onWeatherSubtitleClick(a: FaceWallActivity, view: View) = a.openWeather()
        @JvmStatic fun onWeatherTitleClick(a: FaceWallActivity, view: View) = a.openWeather()
        @JvmStatic fun onGroupsClick(a: FaceWallActivity, view: View) = a.openGroups()
        @JvmStatic fun onFindMeClick(a: FaceWallActivity, view: View) = a.openFindMe()
        @JvmStatic fun onStatusBarClick(a: FaceWallActivity, view: View) = a.expandStatusBar()
        @JvmStatic fun onModeBarLeaveClick(a: FaceWallActivity, view: View) = a.askToLeave()
        @JvmStatic fun onLeaveClick(a: FaceWallActivity, view: View) = a.askToLeave()
        @JvmStatic fun openMoreApps(a: FaceWallActivity, view: View) =
            a.startActivity(Intent(a, ChiamiAppsActivity::class.java))
        @JvmStatic fun onModeBarSettingsClick(a: FaceWallActivity, view: View) = PhoneSettingsActivity.openSettingsChoice(a)
        @JvmStatic fun onSettingsClick(a: FaceWallActivity, view: View) = PhoneSettingsActivity.openSettingsChoice(a)
        @JvmStatic fun onBinsClick(a: FaceWallActivity, view: View) = BinSelector.show(a)
        @JvmStatic fun onAddToFrontRowClick(a: FaceWallActivity, view: View) = a.addToFrontRow()
        @JvmStatic fun onAddFaceClick(a: FaceWallActivity, view: View) = a.faceFlow.startAdd(true)
        @JvmStatic fun onDressUpClick(a: FaceWallActivity, view: View) = a.chooseFaceToDressUp()
        @JvmStatic fun onFavouritesClick(a: FaceWallActivity, view: View) =
            a.startActivity(Intent(a, FavouritesActivity::class.java))
        @JvmStatic fun onVoiceRecorderClick(a: FaceWallActivity, view: View) = a.openVoiceRecorder()
        @JvmStatic fun onVideoCameraClick(a: FaceWallActivity, view: View) = a.openVideoCamera()
        @JvmStatic fun onCameraClick(a: FaceWallActivity, view: View) = a.openCamera()
        @JvmStatic fun onInviteClick(a: FaceWallActivity, view: View) =
            a.startActivity(Intent(a, InviteActivity::class.java))
        @JvmStatic fun onDialerClick(a: FaceWallActivity, view: View) = a.openFirst(Intent("android.intent.action.DIAL"))
        @JvmStatic fun onMessagingClick(a: FaceWallActivity, view: View) = a.openMessaging()
        @JvmStatic fun onPinClick(a: FaceWallActivity, view: View) = a.managePin()
        @JvmStatic fun onWifiClick(a: FaceWallActivity, view: View) = a.openWifiSettings()
        @JvmStatic fun onBluetoothClick(a: FaceWallActivity, view: View) = a.openBluetoothSettings()
        /** onCreate sets no click listener of its own, so this one has nothing to run. */
        @JvmStatic fun ignoreClick(a: FaceWallActivity, view: View) = Unit
        /**
         * Runs the notice's action when its positive button is pressed; the dialog and button
         * index are not used.
         */
        @JvmStatic fun onNoticeOkClicked(action: () -> Unit, dialog: DialogInterface, which: Int) = action()
        @JvmStatic fun onFaceOptionPositive(a: FaceWallActivity, face: Face, dialog: DialogInterface, which: Int) =
            a.openFaceSettings(face)
        /** The close button of the face dialogs: it has no action of its own, the dialog just closes. */
        @JvmStatic fun onFaceOptionNegative(a: FaceWallActivity, face: Face, dialog: DialogInterface, which: Int) = Unit
        @JvmStatic fun onChooseFaceConfirmed(a: FaceWallActivity, dialog: DialogInterface, which: Int) = a.dressUpFace(which)
        @JvmStatic fun onLeaveConfirmed(a: FaceWallActivity, dialog: DialogInterface, which: Int) = a.leaveToPhoneHome()
        @JvmStatic fun onContactsNeededConfirmed(a: FaceWallActivity, dialog: DialogInterface, which: Int) = a.openAppDetails()
        /**
         * Delegates to applyBottomInset, which keeps the view clear of the system bars.
         */
        @JvmStatic fun applyInsets(baseMargin: Int, v: View, wi: WindowInsetsCompat) = applyBottomInset(baseMargin, v, wi)
        /** A face added or a contact picked (both through FaceFlow) reload the wall, as FaceFlow's callback does. */
        @JvmStatic fun onAddFaceResult(a: FaceWallActivity, result: ActivityResult) = a.reload()
        @JvmStatic fun onContactsPermissionResult(a: FaceWallActivity, granted: Boolean) = a.onContactsPermissionResult(granted)
        @JvmStatic fun onEditFaceResult(a: FaceWallActivity, result: ActivityResult) = a.onPersonPinResult(result)
        @JvmStatic fun onSettingsResult(a: FaceWallActivity, result: ActivityResult) = a.onFamilyLinkResult(result)
        @JvmStatic fun onPinResult(a: FaceWallActivity, result: ActivityResult) = a.onNewPinResult(result)
        @JvmStatic fun onPickContactResult(a: FaceWallActivity, result: ActivityResult) = a.reload()
        @JvmStatic fun onCallPermissionResult(a: FaceWallActivity, granted: Boolean) = a.onCallPermissionResult(granted)
        @JvmStatic fun runFitTopRowTexts(a: FaceWallActivity) = a.fitTopRowTexts()
        /**
         * These run the same Runnables the Handler posts, so calling them has the timer's effect
         * at once.
         */
        @JvmStatic fun revertToCallMode(a: FaceWallActivity) = a.revertToCall.run()
        @JvmStatic fun runShowSaver(a: FaceWallActivity) = a.showSaver.run()
        @JvmStatic fun runLeaveToPhoneHome(a: FaceWallActivity): Any = a.leaveToPhoneHome()
        @JvmStatic fun runCallEmergency(a: FaceWallActivity): Any = a.callEmergency()
        @JvmStatic fun runOpenFindMe(a: FaceWallActivity): Any = a.openFindMe()
        @JvmStatic fun runOpenUpdate(a: FaceWallActivity): Any = a.startActivity(UpdateActivity.intent(a))
        @JvmStatic fun runEnsureDialer(a: FaceWallActivity): Any = a.ensureDialer()
        @JvmStatic fun runSetCallMode(a: FaceWallActivity): Any = a.setMode(Mode.CALL)
        @JvmStatic fun runSetMessageMode(a: FaceWallActivity): Any = a.setMode(Mode.MESSAGE)
        @JvmStatic fun runSetVideoMode(a: FaceWallActivity): Any = a.setMode(Mode.VIDEO)
        @JvmStatic fun runSetEmailMode(a: FaceWallActivity): Any = a.setEmailMode()
        @JvmStatic fun runOpenHomeContacts(a: FaceWallActivity): Any = HomeContacts.open(a)
        @JvmStatic fun runReload(a: FaceWallActivity): Any = a.reload()
        @JvmStatic fun onWebsiteNoticeResult(link: String, a: FaceWallActivity): Any = a.openWebsiteLink(link, a)
        @JvmStatic fun runModeButtonAction(action: () -> Unit, view: View) = action()
        @JvmStatic fun runSafetyCardAction(action: () -> Unit, view: View) = action()
        /**
         * Like the listener in setUpSearchKeyboard, any action closes the keyboard and reports the
         * event as handled.
         */
        @JvmStatic fun onSearchKeyboardAction(a: FaceWallActivity, v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            a.closeSearchKeyboard()
            return true
        }
        @JvmStatic fun onFitDateLine(row: LinearLayout, a: FaceWallActivity) = a.fitDateLine(row)
        @JvmStatic fun addAppToFrontRow(a: FaceWallActivity, app: AppPicker.PhoneApp): Any = a.addPickedApp(app)
        @JvmStatic fun onFrontRowFaceClick(a: FaceWallActivity, entry: AppEntry, view: View) = a.openFrontRowEntry(entry)
        @JvmStatic fun onFamilyFaceClick(a: FaceWallActivity, face: Face, view: View) = a.onFaceTapped(face)
        @JvmStatic fun onFrontRowFaceLongClick(a: FaceWallActivity, entry: AppEntry, view: View): Boolean {
            a.askToRemoveFromFrontRow(entry)
            return true
        }
        @JvmStatic fun onFamilyLongClick(a: FaceWallActivity, face: Face, view: View): Boolean {
            a.openFaceSettings(face)
            return true
        }
        /** Scrolls the wall so the grid's face at [position] is at the top. */
        @JvmStatic fun scrollToPosition(a: FaceWallActivity, position: Int) {
            // Does nothing when the cell at that position is not laid out, because
            // findViewByPosition returns null for it. Otherwise it scrolls the wall to the grid's
            // top plus the cell's top, for example 400 + 900 = 1300.
            val cell = a.binding.faceGrid.layoutManager?.findViewByPosition(position) ?: return
            a.binding.faceScroll.smoothScrollTo(0, a.binding.faceGrid.top + cell.top)
        }

        // Keeps the view above the system bars: its bottom margin is the base margin plus their height.
        private fun applyBottomInset(baseMargin: Int, v: View, wi: WindowInsetsCompat): WindowInsetsCompat {
            // A 16 px base margin with a 48 px bar gives 64 px. The insets are returned
            // unconsumed, so other listeners still receive them.
            val bottom = wi.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            (v.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = baseMargin + bottom
            v.requestLayout()
            return wi
        }

        /**
         * Faces before this index fill the family row and are left out of the grid.
         */
        const val FAMILY_COUNT = 4
        /**
         * Both this and QUIET_RETURN_MS are 60000 ms; this one is used when a mode or email is
         * chosen, the other when a touch restarts the wait.
         */
        const val IDLE_REVERT_MS = 60000L
        /**
         * These keys and the prefs name match the literals maybeShowWebsiteNotice uses.
         */
        const val KEY_SEEN_MESSAGES = "seen_messages"
        const val KEY_UPDATE_SHOWN_DAY = "update_shown_day"
        const val NOTICE_PREFS = "chiami_notices"

        private const val QUIET_RETURN_MS = 60_000L

        /** Three minutes of an undisturbed home screen before the screen saver comes on. */
        private const val SCREEN_SAVER_DELAY_MS = 3 * 60_000L

        /**
         * Front-row sizes in dp, multiplied by the display density in showFrontRow.
         */
        private const val FRONT_ROW_ICON_DP = 40

        private const val FRONT_ROW_GAP_DP = 6

        /** Extra touch room around the search field's close mark. */
        private const val SEARCH_CLOSE_SLOP_DP = 16

        /** The home-screen entry switched back on in onResume. */
        const val PACKAGE_CHIAMI_HOME_ENTRY = "com.fentaza.chiami.HomeEntry"

        /**
         * Log tag for onResume's warning; lockForNoPlan logs under the same literal.
         */
        const val TAG = "Chiami/Home"
    }
}
