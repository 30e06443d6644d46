package com.fentaza.chiami.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.ColorStateList
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.DimenRes
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.lifecycleScope
import com.fentaza.chiami.R
import com.fentaza.chiami.push.NightUpdate
import com.fentaza.chiami.push.Push
import com.fentaza.chiami.push.SetupReminders
import app.contacts.AppMode
import app.contacts.Face
import app.contacts.Mode
import app.contacts.Theme
import app.contacts.ThemeColors
import contacts.applyWebsiteSync
import contacts.hasPin
import contacts.isCaregiverMode
import contacts.pullAppModeChange
import contacts.pullWebsite
import app.core.Entitlements
import app.core.FaceStore
import app.databinding.FaceWallBinding
import app.databinding.IconTextRowViews
import app.databinding.ListItemViews
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.lock.PhoneLauncher

class FaceWallActivity : BaseActivity() {

    private lateinit var binding: FaceWallBinding
    private var theme: Theme = Theme.SUNSET
    private var colors: ThemeColors = ThemeColors.LIGHT_BLUE

    /** Face whose settings open once the PIN has been verified. */
    private var personPinFace = -1L
    private val personPinLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
            val faceId = personPinFace
            personPinFace = -1L
            if (r.resultCode == RESULT_OK) {
                // Faces are reloaded by id rather than kept, so a face removed while the PIN
                // screen was open opens nothing.
                val face = FaceStore.loadFaces(this).firstOrNull { it.contactId == faceId }
                if (face != null) {
                    startActivity(FaceMethodActivity.intentFor(this, face, mode))
                }
            }
        }

    /** The currently applied mode. */
    private var mode: Mode = Mode.CALL
    private var appMode: AppMode = AppMode.STANDARD

    private val faceFlow = FaceFlow(this) {
        selectFace()
    }

    /**
     * Stops at the first intent that opens; the toast shows only when none did.
     */
    private fun openFirst(vararg intents: Intent) {
        for (intent in intents) {
            if (PhoneLauncher.openAction(this, intent)) {
                return
            }
        }
        Toast.makeText(this, R.string.no_app_found, Toast.LENGTH_LONG).show()
    }

    private fun openCamera() {
        val intents = listOf(
            Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA),
            Intent(MediaStore.ACTION_IMAGE_CAPTURE),
        )
        for (intent in intents) {
            try {
                // The first intent that starts wins; a missing handler only moves on to the next
                // one.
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
            if (PhoneLauncher.openAction(this, intent)) {
                return
            }
        }
        Toast.makeText(this, R.string.demo_app_missing, Toast.LENGTH_LONG).show()
    }

    private fun openVoiceRecorder() {
        // getLaunchIntentForPackage gives null for an app that isn't installed, so the list can
        // hold nulls and is tried in this order.
        val intents = listOf(
            Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION),
            packageManager.getLaunchIntentForPackage("com.google.android.apps.recorder"),
            packageManager.getLaunchIntentForPackage("com.sec.android.app.voicenote"),
            packageManager.getLaunchIntentForPackage("com.android.soundrecorder"),
        )
        for (intent in intents) {
            if (intent != null && PhoneLauncher.openAction(this, intent)) {
                return
            }
        }
        Toast.makeText(this, R.string.demo_no_recorder, Toast.LENGTH_LONG).show()
    }

    fun openFaceSettings(face: Face) {
        // A negative contact id marks the placeholder tile, which starts the add flow instead of
        // opening settings.
        if (face.contactId < 0L) {
            faceFlow.startAdd(true)
            return
        }
        // `&&` binds tighter than `||`, so this reads (standard mode and not caregiver mode) or no
        // PIN set. The PIN screen is skipped whenever no PIN exists, and otherwise only in
        // standard mode outside caregiver mode.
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

    private fun paint911() {
        binding.main.emergencyHold.setPalette(
            colors.alert,
            colors.primary,
            colors.primary,
            colors.primary,
            colorOf(R.color.black),
        )
    }

    private fun paintHome() {
        // Recursively tints every text and icon inside a group.
        fun tintTexts(group: ViewGroup, color: Int) {
            for (i in 0 until group.childCount) {
                when (val child = group.getChildAt(i)) {
                    is TextView -> child.setTextColor(color)
                    is ImageView -> ImageViewCompat.setImageTintList(child, ColorStateList.valueOf(color))
                    is ViewGroup -> tintTexts(child, color)
                }
            }
        }

        val w = binding.main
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

        w.search.background = HomePaint.search(this, palette)
        w.search.setTextColor(palette.text)
        w.search.setHintTextColor(palette.hint)
        // The search field's compound icon follows the hint colour.
        TextViewCompat.setCompoundDrawableTintList(w.search, ColorStateList.valueOf(palette.hint))
        binding.gridArea.setBackgroundColor(palette.gridBackground)
        binding.pillRow.background = HomePaint.pill(this, palette)
        tintTexts(binding.pillRow, palette.text)
        binding.headerLabel.setTextColor(palette.text)
        binding.footerLabel.setTextColor(palette.text)
    }

    private fun paintModeButton(button: ListItemViews, pressed: Boolean) {
        button.container.isSelected = pressed
        // On the kid themes every mode button except the two main ones keeps a
        // fixed dark colour, whether selected or not.
        val kidTheme = theme == Theme.KIDS_BLUE || theme == Theme.KIDS_PINK
        // The two main mode buttons are matched by identity, so only those exact views follow the
        // pressed colour.
        val kidNeutral = kidTheme && button !== binding.main.firstModeButton && button !== binding.main.secondModeButton
        // The kid-theme fixed colour wins over the pressed state.
        val textColor = if (kidNeutral) colorOf(R.color.black) else if (pressed) strongColor() else colors.text
        button.label.setTextColor(textColor)
        ImageViewCompat.setImageTintList(button.icon, ColorStateList.valueOf(textColor))
    }

    private fun paintSafetyCard(badge: IconTextRowViews) {
        // The safety badge takes its box and colours from the theme.
        badge.box.setBackgroundResource(theme.safetyBackground)
        badge.title.setTextColor(colorOf(theme.safetyTitleColor))
        badge.subtitle.setTextColor(colorOf(theme.safetySubtitleColor))
        ImageViewCompat.setImageTintList(badge.icon, ColorStateList.valueOf(colorOf(theme.safetyIconColor)))
    }

    private fun paintTopButtons() {
        val circles = arrayOf(binding.main.startTab, binding.main.endTab)
        // The selected tab is a plain icon in the frame colour, with no box.
        val selected = ColorStateList.valueOf(colors.frame)
        // Resource 0 clears any box left over from an earlier theme.
        binding.main.selectedTab.setBackgroundResource(0)
        binding.main.selectedTab.alpha = 1f
        ImageViewCompat.setImageTintList(binding.main.selectedTab, selected)
        val icon = ColorStateList.valueOf(colors.text)
        for (circle in circles) {
            circle.setBackgroundResource(0)
            circle.alpha = 1f
            ImageViewCompat.setImageTintList(circle, icon)
        }
        // A null tint list leaves this tab's icon in its own drawable colours.
        ImageViewCompat.setImageTintList(binding.main.untintedTab, null)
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
        binding.main.topPill.setBackgroundResource(R.drawable.favorites_star_pill)
        binding.main.labelRow.setBackgroundResource(R.drawable.favorites_refresh_pill)
        for (i in 0 until binding.main.labelRow.childCount) {
            (binding.main.labelRow.getChildAt(i) as? TextView)?.setTextColor(colorOf(R.color.white))
        }

    }

    private fun placeBottomTools() {
        // Moves the bottom tools into their own holder when they are too tall
        // or would leave too little room below the search field.
        val panel = binding.bottomTools
        // Keeps the move to one time, since the panel can only be reparented once.
        if (panel.parent === binding.bottomToolsHolder) return // already moved
        // Width is capped at the screen and height is left free, so measuredHeight is the panel's
        // natural height even before layout.
        panel.measure(
            android.view.View.MeasureSpec.makeMeasureSpec(resources.displayMetrics.widthPixels, android.view.View.MeasureSpec.AT_MOST),
            android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED),
        )
        // Before the first layout the screen reports 0 height, so the display height stands in.
        val realHeight = binding.screen.height.takeIf { it > 0 }
            ?: resources.displayMetrics.heightPixels
        val locPanel = IntArray(2).also { binding.screen.getLocationInWindow(it) }
        val locDisplay = IntArray(2).also { binding.main.search.getLocationInWindow(it) }
        // Both locations are in window coordinates, so the difference gives the search field's top
        // relative to the screen view.
        val keypadTop = locDisplay[1] - locPanel[1]
        val keypadBottom = keypadTop + binding.main.search.height
        // One key is taken as a third of the grid width, meaning three square keys per row.
        val keyHeight = binding.gridArea.width / 3
        val tooTall = panel.measuredHeight > realHeight * 0.27f
        // Example: a 2000 px screen with a 1080 px wide grid gives 360 px keys. A search field
        // ending at 1200 px plus one key is 1560 px. A 500 px panel leaves 1500 px above it, so
        // the tools move. A panel over 540 px (27%) always moves.
        if (tooTall || keypadBottom + keyHeight > realHeight - panel.measuredHeight) {
            (panel.parent as ViewGroup).removeView(panel)
            binding.bottomToolsHolder.addView(panel, android.widget.FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER_HORIZONTAL))
            binding.bottomToolsHolder.visibility = View.VISIBLE
            // Only the bottom padding changes, to 8 dp; at density 2.75 that is 22 px.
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
        // The website pull runs on IO and the result is applied on the main thread. The app mode
        // change is pulled only after that sync has been applied.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { pullWebsite(this@FaceWallActivity) }
            applyWebsiteSync(this@FaceWallActivity, null, null)
            val modeChanged = withContext(Dispatchers.IO) { pullAppModeChange(this@FaceWallActivity) }
            if (modeChanged) {
                applyAppMode()
            }
            maybeShowWebsiteNotice()
        }
        // These start at once and do not wait for the coroutine above to finish.
        Push.syncTopics(this)
        NightUpdate.start(this)
        // Setup reminders only run during the first week (604800000 ms).
        val planStart = Entitlements.planStartMillis(this)
        // A start time of 0 or less counts as no plan start, so no reminders run.
        if (planStart > 0L && System.currentTimeMillis() - planStart < 604800000L) {
            SetupReminders.start(this)
        }
    }

    private companion object
}
