package com.fentaza.chiami.ui

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import com.fentaza.chiami.view.HealthRow
import com.fentaza.chiami.view.HealthRowView
import app.contacts.AppMode
import app.contacts.KidsSafety
import app.contacts.Mode
import app.contacts.Theme
import app.contacts.ThemeColors
import contacts.getAppMode
import contacts.getFaceHoldMs
import contacts.getFacesPerPage
import contacts.getThemeColour
import contacts.getWallBackground
import app.core.Entitlements
import app.databinding.FaceWallBinding
import kotlinx.coroutines.launch
import lock.OwnerExitGate

/**
 * The app's main screen: a grid of large friends' faces, with a search box that
 * filters them.
 */
class FaceWallActivity : BaseActivity() {

    private lateinit var binding: FaceWallBinding
    private lateinit var adapter: FaceGridAdapter
    private var theme: Theme = Theme.SUNSET
    private var colors: ThemeColors = ThemeColors.LIGHT_BLUE
    private var facesPerPage: Int = 4

    // App mode: STANDARD is the normal wall; KIDS adds a Family Link check.
    private var appMode: AppMode = AppMode.STANDARD

    // The Kids-mode Family Link gate (KidsSafety). Asked at most once while this screen lives.
    private var familyLinkAsked = false

    // Which way the wall is showing; CALL is the wall of faces.
    private var mode = Mode.CALL

    // Opens the Family Link screen in Kids mode.
    private val familyLinkLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    private val idleHandler = Handler(Looper.getMainLooper())

    private val revertToCall = Runnable { setMode(Mode.CALL) }

    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            showBattery(intent)
        }
    }

    private val showSaver = Runnable { setMode(Mode.AMBIENT) }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate for the splash screen to attach.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        binding = FaceWallBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Keep the system bars hidden on the wall.
        hideStatusBar()

        enableEdgeToEdge()
        // Called again after enableEdgeToEdge, so hiding the bars is the last window setting
        // applied.
        hideStatusBar()

        registerActivityResultCallbacks()

        setupSearchAndKeyboard()
        setupGrid()
        setupNavBar()

        // Scroll floors only matter on the wall of faces and are ignored in the other modes.
        binding.faceScroll.onScrollFloorsChanged = { top, bottom ->
            if (mode == Mode.CALL) applyScrollFloors(top, bottom)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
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
        // Both idle runnables are dropped so no mode change fires while the screen is in the
        // background.
        idleHandler.removeCallbacks(revertToCall)
        idleHandler.removeCallbacks(showSaver)
    }

    override fun onResume() {
        super.onResume()
        hideStatusBar()

        // While the owner's away window from this boot is still running (at most ten
        // minutes), a home press may leave this screen; otherwise the window is cleared.
        val prefs = getSharedPreferences("chiami_owner_exit", 0)
        // A value of 0 means no away window was ever set, so the gate is not touched.
        val awayUntil = prefs.getLong("away_until_elapsed", 0L)
        if (awayUntil != 0L) {
            // elapsedRealtime restarts at zero on reboot, so a deadline saved in an earlier boot
            // means nothing now. The stored boot count must match the current one, and a missing
            // value on either side (-1) never matches a real count.
            val sameBoot = prefs.getInt("away_boot_count", -1) ==
                Settings.Global.getInt(contentResolver, "boot_count", -1)
            val remaining = awayUntil - SystemClock.elapsedRealtime()
            // The ten-minute cap (600000 ms) throws out a deadline set further ahead than any
            // window could run.
            if (sameBoot && remaining > 0L && remaining <= 600000L) {
                val current: Intent? = intent
                if (current != null && current.hasCategory(Intent.CATEGORY_HOME)) {
                    // When the home press is forwarded, the rest of the resume is skipped. If
                    // forwarding fails, the wall loads as usual and the window is kept.
                    if (OwnerExitGate.forwardHome(this)) {
                        return
                    }
                } else {
                    // Reaching the wall by any way other than a home press ends the away window
                    // early.
                    OwnerExitGate.clear(this)
                }
            } else {
                OwnerExitGate.clear(this)
            }
        }

        // Without an active plan the wall is locked.
        if (!Entitlements.hasEntitlement(this)) {
            lockForNoPlan()
            // Returning here skips the reload and the saver clock, so nothing on the wall runs
            // while it is locked.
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
        val latestColors = getThemeColour(this)
        if (latestTheme != theme || latestColors != colors) {
            theme = latestTheme
            colors = latestColors
            applyLayout()
            // Re-applies the current mode on top of the rebuilt layout.
            setMode(mode)
        }

        appMode = getAppMode(this)
        if (appMode == AppMode.KIDS) {
            // Re-apply the blocked set.
            KidsSafety.instance.hideBlockedApps(this)
            if (!KidsSafety.isFamilyLinkSupervised(this) && !familyLinkAsked) {
                // Set before launching, because returning from the Family Link screen resumes this
                // screen again and would otherwise ask a second time.
                familyLinkAsked = true
                familyLinkLauncher.launch(FamilyLinkRequiredActivity.intent(this))
            }
        }

        // Re-read on every resume so a hold time changed in Settings takes effect without a
        // restart.
        adapter.holdMs = getFaceHoldMs(this)

        applyAppMode()
        // Easy mode hides today's readings; otherwise they load in the background.
        if (appMode != AppMode.EASY) {
            lifecycleScope.launch {
                (binding.sidePanel.readings.healthRow as HealthRowView).bind(HealthRow.load(this@FaceWallActivity))
            }
        } else {
            (binding.sidePanel.readings.healthRow as HealthRowView).visibility =
                android.view.View.GONE
        }
        applyEmergencyLabels()
        // Pull the photos and numbers set up on the website.
        refreshFromWebsite()
        // Easy mode always shows six faces per page.
        val latestPerPage = if (getAppMode(this) == AppMode.EASY) 6 else getFacesPerPage(this)
        if (latestPerPage != facesPerPage) {
            facesPerPage = latestPerPage
        }

        showWeather()

        // Start on the wall of faces and reload them in case Settings changed since
        // we were last on screen.
        setMode(Mode.CALL)
        reload()
        maybeAskForCallPermission()
        startSaverClock()
    }

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        val sticky = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(
                this, batteryReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED,
            )
        } else {
            ContextCompat.registerReceiver(
                this, batteryReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED,
            )
        }
        // Registering for this sticky broadcast returns the latest battery state, so the level
        // shows at once instead of waiting for the next change.
        showBattery(sticky)
    }

    override fun onStop() {
        // Unregistering a receiver that is not registered throws, and that must not stop onStop.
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

    private companion object {
        /** The home-screen entry switched back on in onResume. */
        const val PACKAGE_CHIAMI_HOME_ENTRY = "com.fentaza.chiami.HomeEntry"

        const val TAG = "Chiami/Home"
    }
}
