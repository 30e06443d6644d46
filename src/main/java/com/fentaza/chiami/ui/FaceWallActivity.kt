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
import contacts.hasPin
import app.databinding.FaceWallBinding
import app.databinding.ListItemViews
import dialogs.AlertDialogBuilder
import app.lock.EmergencyContacts
import app.lock.SecurityActions

// The home screen: a grid of faces plus the bottom bar.
class FaceWallActivity : BaseActivity() {

    private lateinit var adapter: FaceGridAdapter
    private var askedForCallPermission = false
    // Whether contacts access has been asked for already
    private var askedForContactsPermission = false
    private lateinit var binding: FaceWallBinding
    private var emailMode = false
    private var familyLinkAsked = false
    private var noticeShowing = false
    private var pendingTap: Face? = null
    // Whether the reach methods have been loaded once
    private var reachLoaded = false
    private var searchText = ""
    // The color theme the user picked
    private var theme: Theme = Theme.SUNSET
    private var colors: ThemeColors = ThemeColors.LIGHT_BLUE
    // How many faces fit on one page of the grid
    private var facesPerPage: Int = 4
    // Which app this device is set up as
    private var appMode = AppMode.STANDARD
    private var faces: List<Face> = emptyList()
    // Each contact's reach methods, keyed by contact id
    private var reachMethods: Map<Long, List<ReachMethod>> = emptyMap()
    /**
     * Launchers are created as fields so they are registered before the activity starts, which
     * registerForActivityResult requires.
     */
    private val contactsPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        onContactsPermissionResult(granted)
    }
    // Which contact mode is active
    private var mode = Mode.CALL
    private val familyLinkLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onFamilyLinkResult(result)
    }
    private val exitPinLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onExitPinResult(result)
    }
    private val newPinLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onNewPinResult(result)
    }
    private val changePinLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onChangePinResult(result)
    }
    private val faceFlow = FaceFlow(this) { onFacesChanged() }
    private val idleHandler = Handler(Looper.getMainLooper())
    private val revertToCall = Runnable { onIdleTimeout() }
    private val callPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            Toast.makeText(this, R.string.thanks_now_tap, Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, R.string.no_permission_toast, Toast.LENGTH_LONG).show()
        }
    }
    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            showBattery(intent)
        }
    }
    private val showSaver = Runnable { showScreensaver() }
    private var personPinFace = -1L
    private val personPinLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onPersonPinResult(result)
    }

    private companion object {
        const val FAMILY_COUNT = 4
        /**
         * 60000 ms is one minute.
         */
        const val IDLE_REVERT_MS = 60000L
        const val KEY_SEEN_MESSAGES = "seen_messages"
        const val KEY_UPDATE_SHOWN_DAY = "update_shown_day"
        const val NOTICE_PREFS = "chiami_notices"
    }

    // Lets the user pick a phone app and puts it on the front row.
    private fun addToFrontRow() {
        AppPicker.show(this, getString(R.string.add_to_front_row_prompt)) { app ->
            putOnHome(this, "app:" + app.packageName, app.label)
            showFrontRow()
            // After the row is rebuilt, the scroll goes back to its start.
            binding.mainScreen.filterScroll.scrollTo(0, 0)
        }
    }

    // Shows, hides and sizes the home screen's parts for the current app mode.
    private fun applyAppMode() {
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

        // Called after the visibilities above are set, so these helpers see the new mode's layout.
        showBottomTools()
        paintTopButtons()
        // The front row sits inside filterScroll, which is visible only in standard mode.
        if (standard) showFrontRow()

        // Easy mode uses its own, larger sizes for the mode buttons
        val tileMin = px(if (easy) 2131165284 else 2131165321)
        val photoPx = px(if (easy) 2131165285 else 2131165323)
        val translationPx = px(if (easy) 2131165292 else 2131165369)
        px(2131165370)
        val t = arrayOf(w.firstItem, w.fourthItem, w.fifthItem, w.thirdItem, w.secondItem)
        for (item in t) { item.root.minimumHeight = tileMin; resize(item.icon, photoPx)
            // From O_MR1 on, TextViewCompat turns auto-size off. Before that, only labels that
            // implement AutoSizeableTextView can be switched, and any other label is left as it
            // is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(item.label, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
            } else if (item.label is AutoSizeableTextView) {
                (item.label as AutoSizeableTextView).setAutoSizeTextTypeWithDefaults(TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
            } }
        // The labels are fitted once the new sizes have been laid out
        w.emptyState.post { fitModeLabels(translationPx.toFloat()) }
        val bar = px(if (easy) 2131165286 else 2131165351)
        val bb = binding.bottomBar
        // Easy mode scales the hold button's text by 1.4, so 20 px text becomes 28 px.
        bb.holdButton.minimumHeight = bar; bb.holdButton.textScale = if (easy) 1.4f else 1f; bb.safetyCard.root.minimumHeight = bar
        // The safety card's text shrinks to fit, never below the floor and never above the cap
        val maxCap = px(if (easy) 2131165293 else 2131165373)
        // The floor is clamped to the cap so the auto-size range never has a minimum above its
        // maximum, which auto-sizing rejects. For example, a floor of 40 px and a cap of 32 px
        // becomes 32 to 32.
        val floorCap = px(2131165374).coerceAtMost(maxCap)
        val bt = bb.safetyCard.primaryText
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // A step of 1 px lets the text shrink one pixel at a time between floor and cap.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(bt, floorCap, maxCap, 1, android.util.TypedValue.COMPLEX_UNIT_PX)
        } else if (bt is AutoSizeableTextView) {
            bt.setAutoSizeTextTypeUniformWithConfiguration(floorCap, maxCap, 1, android.util.TypedValue.COMPLEX_UNIT_PX)
        }
        bb.holdButton.requestLayout(); bb.safetyCard.root.requestLayout()
        // The kids and easy limits differ, and standard mode sets 0.
        adapter.maxDiameterPx = when {
            easy -> px(2131165280)
            kids -> px(2131165316)
            else -> 0
        }
        // Only Easy mode limits the name size
        adapter.nameMaxPx = if (easy) px(2131165287) else 0
        // Rows already on screen are rebound so the new size limits take effect.
        adapter.notifyDataSetChanged()
    }

    // Labels the hold button for the emergency contact
    private fun applyEmergencyLabels() {
        val hold = binding.bottomBar.holdButton
        val label = EmergencyContacts.getEmergencyLabel(this)
        hold.label = label
        hold.contentDescription = EmergencyContacts.getEmergencyTextFor(this, R.string.text_emergency_named)
    }

    private fun applyLayout() {
        // The top bar is always hidden here, whatever the mode.
        binding.topBar.visibility = View.GONE
        binding.rootLayout.setBackgroundColor(colors.background)
        applyTheme()
        binding.bottomBar.root.setBackgroundColor(Color.TRANSPARENT)
    }

    // Paints the current theme's colors onto the screen: the mode buttons, the wall,
    // the status bar, the bottom bar and the grid's names and rings.
    private fun applyTheme() {
        val w = binding.mainScreen
        val kid = theme == Theme.KIDS_BLUE || theme == Theme.KIDS_PINK
        // The order matters: indices 0 to 2 (first, fourth, fifth) get the kid caps, while third
        // and second keep the plain mode button. The same order is used in applyAppMode.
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
        paintHome()
        paintTopButtons()
        fitTopRow()
        w.root.setBackgroundColor(colors.wall)
        // The status bar's icons follow the theme's light or dark colors
        val windowBar = window
        WindowCompat.getInsetsController(windowBar, windowBar.decorView).isAppearanceLightStatusBars = colors.isLight()
        paintSafetyCard(binding.bottomBar.safetyCard)
        // This runs after paintSafetyCard, so the kids color overrides whatever that call gave the
        // label.
        if (theme == Theme.KIDS_BLUE || theme == Theme.KIDS_PINK) {
            binding.bottomBar.safetyCard.label.setTextColor(colorOf(R.color.kids_phrase))
        }
        binding.bottomBar.holdButton.setPalette(
            colorOf(theme.primary),
            colorOf(theme.accent),
            colorOf(theme.accent),
            colorOf(theme.surface),
            colorOf(R.color.inverse_text)
        )
        // The glow is turned off for every theme.
        binding.bottomBar.holdButton.glowColor = Color.TRANSPARENT
        adapter.colors = colors
        adapter.nameColor = colors.name
        adapter.ringColor = colors.ring
        // Ring width fixed so themes differ only in color, never in weight
        adapter.ringWidthDp = 1.5f
        // Rebinds visible rows so they pick up the new colors and ring width.
        adapter.notifyDataSetChanged()
    }

    // Leaving to the phone's own home screen needs the PIN if one is set, else biometrics
    // if available, else a confirmation.
    private fun askToLeave() {
        // With a PIN set, the outcome is handled in onExitPinResult. The return keeps a second
        // prompt from appearing.
        if (hasPin(this)) {
            exitPinLauncher.launch(PinActivity.verifyPinIntent(this))
            return
        }
        if (SecurityActions.isBiometricAvailable(this)) {
            // leaveToPhoneHome runs only from the success callback, so a failed or cancelled check
            // stays on this screen.
            SecurityActions.authenticate(
                this, getString(R.string.leave_to_phone_confirm_title),
                getString(R.string.leave_to_phone_explain)
            ) { leaveToPhoneHome() }
            return
        }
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
        btn.icon.setImageResource(icon)
        btn.label.text = label
        btn.root.contentDescription = description
        // The action runs on every tap, and rebinding replaces the earlier listener.
        btn.root.setOnClickListener { action() }
    }

}
