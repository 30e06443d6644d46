/*
 * Edits kids-mode settings kept in the "chiami_kids_safety" preferences, plus the app mode,
 * through dialogs and launched screens. Rows are wired in onCreate with an index per row, while
 * static companion functions do the work and mostly end in refresh so the labels show the stored
 * values. The PIN screens and the usage access settings share one launcher; the askedPin and
 * checkingPin flags carry what was asked over to onSettingsResult, so they must be set before that
 * launcher is used.
 */
package com.fentaza.chiami.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import app.contacts.AppMode
import app.contacts.KidsSafety
import app.contacts.getAppMode
import app.contacts.getFavourites
import app.contacts.hasPin
import app.contacts.setAppMode
import com.fentaza.chiami.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** Kids mode: daily limit, PIN, bedtime, apps, reset, and turning kids mode on or off. */
class KidsSettingsActivity : BaseActivity() {
    companion object {
        /** The bedtimes a parent can pick; "" is none. */
        private val BEDTIMES = arrayOf("", "19:00", "19:30", "20:00", "20:30", "21:00")

        /** The close button. */
        @JvmStatic fun onButtonClick(a: KidsSettingsActivity, view: View) = a.finish()
        @JvmStatic fun runClickAction(action: () -> Unit, view: View) = action()

        /** Back from the PIN screen or the usage access settings. */
        @JvmStatic fun onSettingsResult(a: KidsSettingsActivity, result: ActivityResult) {
            if (a.checkingPin) {
                // The current PIN was asked first; the new one is set only after it is given.
                a.checkingPin = false
                // Only a successful check opens the set-PIN screen; a failed or cancelled check
                // falls through to the lines below with a non-OK code.
                if (result.resultCode == RESULT_OK) return a.settings.launch(PinActivity.setPinIntent(a))
            }
            // The toast needs both an OK result and a PIN request; with a stored PIN it answers
            // the set-PIN screen, not the check.
            if (result.resultCode == RESULT_OK && a.askedPin) Toast.makeText(a, R.string.kids_pin_saved, Toast.LENGTH_SHORT).show()
            // Cleared so a later return from usage access shows no PIN toast.
            a.askedPin = false
            a.refresh()
        }

        @JvmStatic fun onSwitchToggled(a: KidsSettingsActivity, button: CompoundButton, checked: Boolean) {
            a.prefs().edit().putBoolean("allow_whatsapp_calls", checked).apply()
        }

        @JvmStatic fun onConfirm(activity: Activity, onDone: () -> Unit, dialog: DialogInterface, which: Int) = onDone()
        /**
         * The cancel button only closes the dialog; onDone runs only from onConfirm.
         */
        @JvmStatic fun onDismiss(activity: Activity, onDone: () -> Unit, dialog: DialogInterface, which: Int) = dialog.dismiss()

        /** A limit above 0 is counted with usage access, so it is asked for when missing. */
        @JvmStatic fun onLimitChosen(a: KidsSettingsActivity, options: IntArray, dialog: DialogInterface, which: Int) {
            // An index outside the options leaves the limit unchanged and the dialog open.
            val minutes = options.getOrNull(which) ?: return
            a.prefs().edit().putInt("daily_limit_minutes", minutes).apply()
            dialog.dismiss()
            a.refresh()
            // Any positive limit without usage access brings up the question that opens the usage
            // access settings; a limit of 0 never asks.
            if (minutes > 0 && !KidsSafety.hasUsageAccess(a)) {
                a.confirm(R.string.kids_usage_access) { a.settings.launch(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)) }
            }
        }

        @JvmStatic fun onResetConfirmed(a: KidsSettingsActivity, dialog: DialogInterface, which: Int) {
            // Only the limit and bedtime are removed; the PIN, the WhatsApp switch and the mode
            // stay as they are.
            a.prefs().edit().remove("daily_limit_minutes").remove("bedtime").apply()
            Toast.makeText(a, R.string.kids_reset_done, Toast.LENGTH_SHORT).show()
            a.refresh()
        }

        @JvmStatic fun onDisableConfirmed(a: KidsSettingsActivity, dialog: DialogInterface, which: Int) {
            // After the mode changes, refresh relabels the mode row so its next click turns Kids
            // mode on.
            setAppMode(a, AppMode.STANDARD)
            a.refresh()
        }

        @JvmStatic fun showLimitDialog(a: KidsSettingsActivity): Any {
            // indexOf gives -1 when the stored limit is not among the options, and then no item
            // starts checked.
            val current = KidsSafety.limitOptions.indexOf(KidsSafety.getDailyLimitMinutes(a))
            return MaterialAlertDialogBuilder(a)
                .setTitle(R.string.kids_settings_title)
                .setSingleChoiceItems(KidsSafety.limitOptions.map { a.minutesText(it) }.toTypedArray(), current,
                    KidsSettingsDialogListener(a, KidsSafety.limitOptions))
                .setNegativeButton(R.string.common_cancel, null)
                .show()
        }

        @JvmStatic fun showPinDialog(a: KidsSettingsActivity): Any {
            // askedPin lets the result show the saved toast; checkingPin picks the path, verifying
            // first when a PIN already exists, else setting one directly.
            a.askedPin = true
            a.checkingPin = hasPin(a)
            a.settings.launch(if (a.checkingPin) PinActivity.verifyPinIntent(a) else PinActivity.setPinIntent(a))
            return Unit
        }

        /**
         * BEDTIMES.indexOf gives -1 for a stored time not in the list, so nothing starts checked;
         * picking the first entry stores "" and the row shows no bedtime.
         */
        @JvmStatic fun showBedtimeDialog(a: KidsSettingsActivity): Any =
            MaterialAlertDialogBuilder(a)
                .setTitle(R.string.kids_settings_title)
                .setSingleChoiceItems(BEDTIMES.map { a.bedtimeText(it) }.toTypedArray(), BEDTIMES.indexOf(a.bedtime())) { dialog, which ->
                    a.prefs().edit().putString("bedtime", BEDTIMES[which]).apply()
                    dialog.dismiss()
                    a.refresh()
                }
                .setNegativeButton(R.string.common_cancel, null)
                .show()

        /** The kids' games; they are chosen on the favourites screen. */
        @JvmStatic fun showAppsDialog(a: KidsSettingsActivity): Any {
            // Labels of the KIDS favourites, one per line; an empty list shows the none message.
            val names = getFavourites(a, AppMode.KIDS).joinToString("\n") { it.label }
            return MaterialAlertDialogBuilder(a)
                .setTitle(R.string.kids_apps)
                .setMessage(names.ifEmpty { a.getString(R.string.kids_apps_none) })
                .setPositiveButton(R.string.kids_apps_change) { _, _ -> a.startActivity(Intent(a, FavouritesActivity::class.java)) }
                .setNegativeButton(R.string.common_close, null)
                .show()
        }

        /**
         * 1 and 2 are the kinds ask hands to KidsSettingsDialogListener for the OK button.
         */
        @JvmStatic fun resetLimits(a: KidsSettingsActivity): Any = a.ask(R.string.kids_reset_confirm, 1)
        @JvmStatic fun disableKidsMode(a: KidsSettingsActivity): Any = a.ask(R.string.kids_disable_confirm, 2)

        /** The home screen asks for Family Link when it next shows in Kids mode. */
        @JvmStatic fun enableKidsMode(a: KidsSettingsActivity): Any = a.confirm(R.string.kids_enable_confirm) {
            // The mode is stored before blocked apps are hidden and the rows relabelled.
            setAppMode(a, AppMode.KIDS)
            KidsSafety.hideBlockedApps(a)
            a.refresh()
        }
    }

    /**
     * Set when a PIN change is started.
     */
    private var askedPin = false
    /**
     * True while the result awaited is the check of the current PIN.
     */
    private var checkingPin = false

    /**
     * One launcher serves the PIN screens and the usage access settings, so onSettingsResult tells
     * them apart only by the two flags.
     */
    @Suppress("UNCHECKED_CAST")
    private val settings = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), BaseResultHandler(this, 4) as ActivityResultCallback<ActivityResult>
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.kids_settings)
        // Each row's index is its kind for KidsSettingsSupplier; the mode row is wired in refresh
        // instead, since its action depends on the current mode.
        val rows = intArrayOf(R.id.kidsLimitRow, R.id.kidsPinRow, R.id.kidsBedtimeRow, R.id.kidsAppsRow, R.id.kidsResetRow)
        @Suppress("UNCHECKED_CAST")
        rows.forEachIndexed { kind, id ->
            findViewById<View>(id)!!.setOnClickListener(AppClickListener(KidsSettingsSupplier(this, kind) as () -> Unit, 9))
        }
        findViewById<View>(R.id.kidsCloseButton)!!.setOnClickListener(ActivityClickListener(6, this))
        // Fills in the labels and switch state before the first draw.
        refresh()
    }

    /**
     * Read through the application context, so every call reaches the same preferences file.
     */
    private fun prefs() = applicationContext.getSharedPreferences("chiami_kids_safety", Context.MODE_PRIVATE)
    private fun bedtime() = prefs().getString("bedtime", "").orEmpty()
    /**
     * Example: 0 or less shows no limit; 45 fills 45 into the minutes text.
     */
    private fun minutesText(m: Int) = if (m <= 0) getString(R.string.kids_no_limit) else getString(R.string.kids_minutes, m)
    private fun bedtimeText(t: String) = t.ifEmpty { getString(R.string.kids_no_bedtime) }

    /** Shows the stored values; the mode row turns Kids mode off when it is on, else on. */
    private fun refresh() {
        findViewById<Button>(R.id.kidsLimitRow)!!.text = getString(R.string.kids_limit, minutesText(KidsSafety.getDailyLimitMinutes(this)))
        findViewById<Button>(R.id.kidsBedtimeRow)!!.text = getString(R.string.kids_bedtime, bedtimeText(bedtime()))
        val whatsApp = findViewById<CompoundButton>(R.id.kidsWhatsAppSwitch)!!
        // Setting isChecked with a listener attached would fire it and write the value back, so
        // the listener is removed first.
        whatsApp.setOnCheckedChangeListener(null)
        whatsApp.isChecked = KidsSafety.isWhatsAppCallsAllowed(this)
        whatsApp.setOnCheckedChangeListener(CheckedChangeDispatcher(this, 0))
        val kids = getAppMode(this) == AppMode.KIDS
        val mode = findViewById<Button>(R.id.kidsModeRow)!!
        mode.setText(if (kids) R.string.kids_disable else R.string.kids_enable)
        // Kind 5 goes on the mode row while Kids mode is on and kind 6 while it is off, rebuilt on
        // each refresh.
        @Suppress("UNCHECKED_CAST")
        mode.setOnClickListener(AppClickListener(KidsSettingsSupplier(this, if (kids) 5 else 6) as () -> Unit, 9))
    }

    /** A yes/no question whose yes goes to KidsSettingsDialogListener [kind]. */
    private fun ask(message: Int, kind: Int) = MaterialAlertDialogBuilder(this)
        .setMessage(message)
        .setPositiveButton(R.string.common_ok, KidsSettingsDialogListener(this, kind))
        .setNegativeButton(R.string.common_cancel, null)
        .show()

    /** A yes/no question whose yes runs [onDone]. */
    private fun confirm(message: Int, onDone: () -> Unit) = MaterialAlertDialogBuilder(this)
        .setMessage(message)
        .setPositiveButton(R.string.common_ok, CompanionDialogClickListener(this, onDone, 0))
        .setNegativeButton(R.string.common_cancel, CompanionDialogClickListener(this, onDone, 1))
        .show()
}
