/*
 * Builds the settings screen as a list of rows that is cleared and rebuilt from current preference
 * values on every resume and after each change. Each numbered row's click and each dialog, toggle
 * and activity result are routed through helper objects to the static handlers in the companion,
 * which write the new value and then call showRows so the summaries and switches match what was
 * stored. Activity results use nine launchers registered at construction, indexed by the number
 * passed to openFor. Some flows chain results: changing the PIN first verifies the old one, then
 * opens the set-PIN screen.
 */
package com.fentaza.chiami.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import app.contacts.AppHelpers
import app.contacts.AppMode
import app.contacts.KidsStyle
import app.contacts.StoreConfig
import app.contacts.Theme
import app.contacts.ThemeColors
import app.contacts.faceHoldOptions
import app.contacts.facesPerPageOptions
import app.contacts.getAppMode
import app.contacts.getFaceHoldMs
import app.contacts.getFacesPerPage
import app.contacts.getHomeColours
import app.contacts.getKidsStyle
import app.contacts.getOwnerName
import app.contacts.getWallBackground
import app.contacts.hasPin
import app.contacts.isCaregiverMode
import app.contacts.setAppMode
import app.contacts.setCaregiverMode
import app.contacts.setFaceHoldMs
import app.contacts.setOwnerName
import app.lock.EmergencyContacts
import app.lock.HomeAppUtils
import com.fentaza.chiami.R

/**
 * The app's settings (prefs "chiami_settings"): app mode, colours, background and kids colours,
 * faces per page, hold time, owner name and card, emergency number and label, caregiver mode and
 * PIN, home role, screen saver, and the way to the kids, family, phone, help and plan screens.
 */
class SettingsActivity : BaseActivity() {
    /** One row: its title, its current value (if shown), its switch state (for on/off rows). */
    private class Row(val title: Int, val summary: (() -> String?)? = null, val toggle: (() -> Boolean)? = null)

    /** Results 0..8 go to onFirstResult..onNinthResult (SettingsResultCallback). */
    @Suppress("UNCHECKED_CAST")
    private val results = Array(9) { kind ->
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
            SettingsResultCallback(this, kind) as ActivityResultCallback<ActivityResult>)
    }

    /** The config's "store" entry once loaded; its row shows only when it is enabled. */
    private var store: StoreConfig? = null

    /**
     * Looked up again on each access from the application context, so it reads the same
     * "chiami_settings" file that ScreenSaver uses.
     */
    private val prefs get() = applicationContext.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_settings)
        setContentView(R.layout.settings)
        // The close button is wired here once; the rows themselves are built later in onResume.
        findViewById<View>(R.id.settingsCloseButton)!!.setOnClickListener(ActivityClickListener(8, this))
        // No "store" object in the config means store stays null and its row never appears;
        // optBoolean defaults to false and optString to an empty string when a key is missing.
        AppHelpers.loadConfig(this).optJSONObject("store")?.let {
            ActivityCallSupplier(this, 16, StoreConfig(it.optBoolean("enabled"), it.optString("browse_url"), it.optString("open_store_url"))).invoke()
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding on every resume makes values changed on other screens, such as the kids or
        // family settings, show up on return.
        showRows()
    }

    /**
     * Finds the value's position in values and uses the label at that same position, so each label
     * array must be listed in the enum's declaration order; for example, the third constant picks
     * labels[2].
     */
    private fun label(values: Array<out Enum<*>>, labels: IntArray, value: Enum<*>) = getString(labels[values.indexOf(value)])

    /** The rows, in the order of the setting actions (SettingsValueSupplier kinds 0..21). */
    private fun rows(): List<Row?> = listOf(
        Row(R.string.set_app_mode, { label(AppMode.values(), MODE_LABELS, getAppMode(this)) }),
        Row(R.string.set_home_colours, { label(ThemeColors.values(), COLOUR_LABELS, getHomeColours(this)) }),
        Row(R.string.set_wall, { getWallBackground(this).let { if (it in walls()) getString(WALL_LABELS[it.ordinal]) else null } }),
        Row(R.string.set_kids_style, { label(KidsStyle.values(), KIDS_STYLE_LABELS, getKidsStyle(this)) }),
        Row(R.string.set_faces_per_page, { getFacesPerPage(this).toString() }),
        Row(R.string.set_hold_time, { getString(HOLD_LABELS[faceHoldOptions.indexOf(getFaceHoldMs(this))]) }),
        Row(R.string.set_owner_name, { getOwnerName(this).ifEmpty { getString(R.string.set_not_set) } }),
        Row(R.string.set_owner_card),
        Row(R.string.set_emergency_number, { EmergencyContacts.getEmergencyNumber(this) }),
        Row(R.string.set_emergency_label, { EmergencyContacts.getEmergencyLabel(this) }),
        Row(R.string.set_emergency_pick),
        Row(R.string.set_emergency_info),
        Row(R.string.set_caregiver, toggle = { isCaregiverMode(this) }),
        Row(R.string.set_pin),
        Row(R.string.set_home_role, { getString(if (HomeAppUtils.isDefaultHomeApp(this)) R.string.set_home_role_done else R.string.set_home_role_not) }),
        Row(R.string.set_kids),
        Row(R.string.set_family),
        Row(R.string.set_phone),
        Row(R.string.set_help),
        Row(R.string.set_plan),
        if (store?.enabled == true) Row(R.string.set_store) else null,
        Row(R.string.set_screen_saver, toggle = { ScreenSaver.enabled(this) }),
    )

    /** Lays the rows out anew with their current values; the screen-saver kind row comes last. */
    internal fun showRows() {
        val list = findViewById<LinearLayout>(R.id.settingsRows)!!
        list.removeAllViews()
        // The index counts null slots too, so when the store row is hidden the screen-saver row
        // still gets kind 21, keeping each row matched to its setting action.
        rows().forEachIndexed { kind, row ->
            if (row == null) return@forEachIndexed
            @Suppress("UNCHECKED_CAST")
            list.addView(rowView(list, row, AppClickListener(SettingsValueSupplier(this, kind) as () -> Unit, 11)))
        }
        // Added after the numbered rows and not given a kind; its click opens the kind dialog
        // directly.
        list.addView(rowView(list, Row(R.string.set_screen_saver_kind, { label(ScreenSaver.Kind.values(), SAVER_LABELS, ScreenSaver.kind(this)) }),
            View.OnClickListener { chooseScreenSaver() }))
        // Health settings: with every reading off the home row is hidden, so they open from here.
        list.addView(rowView(list, Row(R.string.title_health_settings), View.OnClickListener { startActivity(Intent(this, HealthSettingsActivity::class.java)) }))
    }

    /**
     * Inflates one row; the summary view is made visible only when summary returns non-null text,
     * and the switch only for rows with a toggle.
     */
    private fun rowView(list: LinearLayout, row: Row, click: View.OnClickListener): View {
        val view = layoutInflater.inflate(R.layout.setting_row, list, false)
        view.findViewById<TextView>(R.id.settingTitle)!!.setText(row.title)
        row.summary?.invoke()?.let {
            view.findViewById<TextView>(R.id.settingSummary)!!.apply { text = it; visibility = View.VISIBLE }
        }
        // The switch only mirrors the stored state; the change itself goes through the row's click
        // listener passed in as click.
        row.toggle?.let { on ->
            view.findViewById<SwitchCompat>(R.id.settingSwitch)!!.apply { isChecked = on(); visibility = View.VISIBLE }
        }
        view.setOnClickListener(click)
        return view
    }

    /** The backgrounds outside kids mode (kids mode follows the kids colours). */
    private fun walls() = arrayOf(Theme.SUNSET, Theme.PLAIN).filter { it.enabled }

    /** A one-choice dialog of [labels], the current one [checked]. */
    private fun choose(title: Int, labels: IntArray, checked: Int, listener: DialogInterface.OnClickListener) =
        choose(title, labels.map { getString(it) }, checked, listener)

    /**
     * A checked index of -1, such as from an indexOf miss, opens the dialog with no item selected;
     * Cancel simply closes it with no change.
     */
    private fun choose(title: Int, labels: List<String>, checked: Int, listener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this).setTitle(title)
            .setSingleChoiceItems(labels.toTypedArray(), checked, listener)
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /** A dialog with one text field holding [current]; Save hands the trimmed text to [onText]. */
    private fun askText(title: Int, current: String, phone: Boolean, onText: (String) -> Unit) {
        // The field starts with the current value, and for phone numbers it gets the phone keypad.
        val field = EditText(this).apply {
            setText(current)
            if (phone) inputType = InputType.TYPE_CLASS_PHONE
        }
        // Only Save passes the text on; onTextEntered trims it, calls onText and then refreshes
        // the rows.
        AlertDialog.Builder(this).setTitle(title).setView(field)
            .setPositiveButton(R.string.save, DialogClickDispatcher(onText, field, this, 7))
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun chooseScreenSaver() {
        val kinds = ScreenSaver.Kind.values()
        // The dialog's items follow Kind.values() order, matching SAVER_LABELS; the listener
        // receives the kinds array and a callback that rebuilds the rows once the choice has been
        // stored.
        choose(R.string.set_screen_saver_kind, SAVER_LABELS, kinds.indexOf(ScreenSaver.kind(this)),
            DialogClickDispatcher(this, kinds) { showRows() })
    }

    /**
     * apply writes to disk in the background but updates the in-memory preferences at once, so the
     * showRows that follows already reads the new value.
     */
    private fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    /** Opens [screen] for one of the eight results. */
    private fun openFor(result: Int, screen: Intent) = results[result].launch(screen)

    companion object {
        private val MODE_LABELS = intArrayOf(R.string.set_app_mode_standard, R.string.set_app_mode_easy, R.string.set_app_mode_kids)
        private val COLOUR_LABELS = intArrayOf(R.string.set_home_colours_light_blue, R.string.set_home_colours_bright_blue, R.string.set_home_colours_bright_pink)
        private val WALL_LABELS = intArrayOf(R.string.set_wall_sunset, R.string.set_wall_plain)
        private val KIDS_STYLE_LABELS = intArrayOf(R.string.set_kids_style_pink, R.string.set_kids_style_blue)
        private val HOLD_LABELS = intArrayOf(R.string.set_hold_none, R.string.set_hold_short)
        private val SAVER_LABELS = intArrayOf(R.string.set_screen_saver_clock, R.string.set_screen_saver_photos, R.string.set_screen_saver_nature)

        /** The close button. */
        @JvmStatic fun onButtonClick(a: SettingsActivity, view: View) = a.finish()
        @JvmStatic fun runClickAction(action: () -> Unit, view: View) { action() }

        /** A new mode. Kids mode is entered and left on the kids settings screen; the others apply at once. */
        @JvmStatic fun onAppModeChosen(a: SettingsActivity, mode: AppMode): Any {
            // Kids mode is never set from here in either direction: choosing KIDS, or leaving KIDS
            // for STANDARD, opens the kids settings through result slot 3, whose result handler
            // only refreshes the rows.
            if (mode == AppMode.KIDS || getAppMode(a) == AppMode.KIDS) {
                return a.openFor(3, Intent(a, KidsSettingsActivity::class.java))
            }
            // Only a switch between the two non-kids modes is stored directly.
            setAppMode(a, mode)
            return a.showRows()
        }

        /** The store entry of the config: its row shows when it is enabled. */
        @JvmStatic fun onStoreConfigLoaded(a: SettingsActivity, config: StoreConfig): Any {
            // The row list is not redrawn here; the store row appears on the next showRows, such
            // as the one run by onResume.
            a.store = config
            return Unit
        }

        @JvmStatic fun onModeChosen(modes: Array<AppMode>, current: AppMode, a: SettingsActivity, dialog: DialogInterface, which: Int) {
            // The dialog is closed first, and picking the mode already in use does nothing
            // further.
            dialog.dismiss()
            if (modes[which] != current) ActivityCallSupplier(a, 15, modes[which]).invoke()
        }

        @JvmStatic fun onTextEntered(onText: (String) -> Unit, field: EditText, a: SettingsActivity, dialog: DialogInterface, which: Int) {
            // The text is trimmed before onText sees it, so surrounding spaces never reach the
            // stored value.
            onText(field.text.toString().trim())
            a.showRows()
        }

        /** Faces per page. */
        @JvmStatic fun onFirstDialogClick(a: SettingsActivity, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            // which indexes facesPerPageOptions directly because the dialog items were built from
            // that same list in fifthSettingAction.
            SettingsIntSupplier(facesPerPageOptions[which], 1, a).invoke()
        }

        /** Hold time. */
        @JvmStatic fun onSecondDialogClick(a: SettingsActivity, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            // The chosen option's value is stored, not its index; the summary later finds its
            // label by looking that value up in faceHoldOptions.
            setFaceHoldMs(a, faceHoldOptions[which])
            a.showRows()
        }

        /** Home colours. */
        @JvmStatic fun onThirdDialogClick(a: SettingsActivity, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            // Stored by enum name; the dialog listed the colours in ThemeColors order, so which
            // maps straight to values()[which].
            a.putString("home_colours", ThemeColors.values()[which].name)
            a.showRows()
        }

        /** Wall background. */
        @JvmStatic fun onFourthDialogClick(a: SettingsActivity, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            // which indexes the filtered walls() list, not all Theme values, because the dialog
            // only offered the backgrounds that are enabled.
            a.putString("wall_background", a.walls()[which].name)
            a.showRows()
        }

        /** Kids colours. */
        @JvmStatic fun onFifthDialogClick(a: SettingsActivity, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            a.putString("kids_style", KidsStyle.values()[which].name)
            a.showRows()
        }

        /** Caregiver mode: on needs a PIN (set one first), off needs the PIN. */
        @JvmStatic fun firstToggleAction(a: SettingsActivity, on: Boolean): Any = when {
            // Turning caregiver mode on without a PIN opens the set-PIN screen, and onFirstResult
            // switches it on only when that screen returns OK.
            on && !hasPin(a) -> a.openFor(0, PinActivity.setPinIntent(a))
            // Turning it off while a PIN exists asks for the PIN first, and onSecondResult
            // switches it off only on OK; in the two remaining cases the mode changes at once.
            !on && hasPin(a) -> a.openFor(1, PinActivity.verifyPinIntent(a))
            else -> { setCaregiverMode(a, on); a.showRows() }
        }

        /** The screen saver on or off. */
        @JvmStatic fun secondToggleAction(a: SettingsActivity, on: Boolean): Any {
            // Stores the flag that ScreenSaver.enabled reads, then redraws so the switch shows it.
            a.prefs.edit().putBoolean("screen_saver", on).apply()
            return a.showRows()
        }

        /** Faces per page. */
        @JvmStatic fun onNumberChosen(a: SettingsActivity, number: Int): Any {
            a.prefs.edit().putInt("faces_per_page", number).apply()
            return a.showRows()
        }

        /** A PIN was set to turn caregiver mode on. */
        @JvmStatic fun onFirstResult(a: SettingsActivity, result: ActivityResult) {
            // A cancelled PIN setup leaves caregiver mode off, but the rows are still redrawn so
            // the switch goes back to its stored state.
            if (result.resultCode == RESULT_OK) setCaregiverMode(a, true)
            a.showRows()
        }

        /** The PIN was given to turn caregiver mode off. */
        @JvmStatic fun onSecondResult(a: SettingsActivity, result: ActivityResult) {
            if (result.resultCode == RESULT_OK) setCaregiverMode(a, false)
            a.showRows()
        }

        /** Back from the owner card. */
        @JvmStatic fun onThirdResult(a: SettingsActivity, result: ActivityResult) = a.showRows()

        /** Back from the kids settings, where the mode may have changed. */
        @JvmStatic fun onFourthResult(a: SettingsActivity, result: ActivityResult) = a.showRows()

        /** Back from the family screen. */
        @JvmStatic fun onFifthResult(a: SettingsActivity, result: ActivityResult) = a.showRows()

        /** A phone number picked from the contacts becomes the emergency number. */
        @JvmStatic fun onSixthResult(a: SettingsActivity, result: ActivityResult) {
            // A cancelled pick has no data URI and returns without changing anything.
            val uri = result.data?.data ?: return
            // Only the phone number column is asked for; a query that finds no row or returns no
            // cursor leaves the emergency number unchanged.
            val number = a.contentResolver.query(uri, arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: return
            // The picked number is handed to the same helper with kind 1 that the typed number
            // uses, so both paths end with the same stored value.
            SettingsStringFunction(a, 1).invoke(number)
            a.showRows()
        }

        /** The PIN was changed. */
        @JvmStatic fun onSeventhResult(a: SettingsActivity, result: ActivityResult) {
            // This is the last step of both PIN flows: setting a first PIN, and setting a new one
            // after verifying the old.
            if (result.resultCode == RESULT_OK) Toast.makeText(a, R.string.set_pin_saved, Toast.LENGTH_SHORT).show()
        }

        /** Back from the plan screen. */
        @JvmStatic fun onEighthResult(a: SettingsActivity, result: ActivityResult) = a.showRows()

        /** The current PIN was given to change it: the new one is set now. */
        @JvmStatic fun onNinthResult(a: SettingsActivity, result: ActivityResult) {
            // Second step of changing the PIN: only after the old PIN is verified does the set-PIN
            // screen open, through slot 6.
            if (result.resultCode == RESULT_OK) a.openFor(6, PinActivity.setPinIntent(a))
        }

        /** The owner's name. */
        @JvmStatic fun onFirstTextEntered(a: SettingsActivity, text: String): Any {
            // Stores the name as given; an empty name makes the row show the "not set" text.
            setOwnerName(a, text)
            return Unit
        }

        /** The emergency number (blank falls back to the built-in one). */
        @JvmStatic fun onSecondTextEntered(a: SettingsActivity, text: String): Any {
            // Trimmed again here; per the row's comment, a blank value falls back to the built-in
            // number.
            a.putString("emergency_number", text.trim())
            return Unit
        }

        @JvmStatic fun firstSettingAction(a: SettingsActivity): Any {
            val modes = AppMode.values()
            val current = getAppMode(a)
            // The listener receives the current mode so onModeChosen can ignore a pick that
            // changes nothing.
            return a.choose(R.string.set_app_mode, MODE_LABELS, modes.indexOf(current), DialogClickDispatcher(modes, current, a, 6))
        }
        @JvmStatic fun secondSettingAction(a: SettingsActivity): Any =
            a.choose(R.string.set_home_colours, COLOUR_LABELS, getHomeColours(a).ordinal, SettingsDialogClickListener(a, 2))
        @JvmStatic fun thirdSettingAction(a: SettingsActivity): Any =
            a.choose(R.string.set_wall, a.walls().map { a.getString(WALL_LABELS[it.ordinal]) }, a.walls().indexOf(getWallBackground(a)), SettingsDialogClickListener(a, 3))
        @JvmStatic fun fourthSettingAction(a: SettingsActivity): Any =
            a.choose(R.string.set_kids_style, KIDS_STYLE_LABELS, getKidsStyle(a).ordinal, SettingsDialogClickListener(a, 4))
        @JvmStatic fun fifthSettingAction(a: SettingsActivity): Any =
            a.choose(R.string.set_faces_per_page, facesPerPageOptions.map { it.toString() }, facesPerPageOptions.indexOf(getFacesPerPage(a)), SettingsDialogClickListener(a, 0))
        @JvmStatic fun sixthSettingAction(a: SettingsActivity): Any =
            a.choose(R.string.set_hold_time, HOLD_LABELS, faceHoldOptions.indexOf(getFaceHoldMs(a)), SettingsDialogClickListener(a, 1))
        @JvmStatic fun seventhSettingAction(a: SettingsActivity): Any =
            a.askText(R.string.set_owner_name, getOwnerName(a), false) { SettingsStringFunction(a, 0).invoke(it) }
        @JvmStatic fun eighthSettingAction(a: SettingsActivity): Any =
            a.openFor(2, Intent(a, OwnerInfoEditActivity::class.java))
        // The field shows only the number stored in prefs, or empty, not the fallback that the
        // row's summary may show.
        @JvmStatic fun ninthSettingAction(a: SettingsActivity): Any =
            a.askText(R.string.set_emergency_number, a.prefs.getString("emergency_number", null).orEmpty(), true) { SettingsStringFunction(a, 1).invoke(it) }
        @JvmStatic fun tenthSettingAction(a: SettingsActivity): Any =
            a.askText(R.string.set_emergency_label, a.prefs.getString("emergency_label", null).orEmpty(), false) { a.putString("emergency_label", it) }
        // Opens the phone-number picker for contacts; onSixthResult reads the chosen number.
        @JvmStatic fun eleventhSettingAction(a: SettingsActivity): Any =
            a.openFor(5, Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI))
        @JvmStatic fun twelfthSettingAction(a: SettingsActivity): Any =
            a.startActivity(Intent(a, EmergencyInfoActivity::class.java))
        // The new value passed on is the opposite of the current mode, so a click on the row acts
        // as a flip of the switch.
        @JvmStatic fun thirteenthSettingAction(a: SettingsActivity): Any = SettingsFlagSupplier(!isCaregiverMode(a), a).invoke()
        // With a PIN set, the old one must be verified first through slot 8; without one, the
        // set-PIN screen opens at once.
        @JvmStatic fun fourteenthSettingAction(a: SettingsActivity): Any =
            if (hasPin(a)) a.openFor(8, PinActivity.verifyPinIntent(a)) else a.openFor(6, PinActivity.setPinIntent(a))
        @JvmStatic fun fifteenthSettingAction(a: SettingsActivity): Any = HomeAppUtils.requestHomeRole(a)
        @JvmStatic fun sixteenthSettingAction(a: SettingsActivity): Any = a.openFor(3, Intent(a, KidsSettingsActivity::class.java))
        @JvmStatic fun seventeenthSettingAction(a: SettingsActivity): Any = a.openFor(4, Intent(a, FamilyActivity::class.java))
        @JvmStatic fun eighteenthSettingAction(a: SettingsActivity): Any = a.startActivity(Intent(a, PhoneSettingsActivity::class.java))
        @JvmStatic fun nineteenthSettingAction(a: SettingsActivity): Any = a.startActivity(Intent(a, AndroidHelpActivity::class.java))
        @JvmStatic fun twentiethSettingAction(a: SettingsActivity): Any = a.openFor(7, SubscribeActivity.intent(a))

        /** The store: its page, else the store app. */
        @JvmStatic fun twentyFirstSettingAction(a: SettingsActivity): Any {
            // With no store config loaded it returns false and nothing opens.
            val store = a.store ?: return false
            // Blank URLs are dropped and any stops at the first URL whose intent starts, so the
            // browse page is tried before the store app; with both URLs empty the result is false.
            return listOf(store.browseUrl, store.openStoreUrl).filter { it.isNotEmpty() }
                .any { app.lock.PhoneLauncher.startIntent(a, Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        }

        // As with caregiver mode, the value passed on is the opposite of the stored flag.
        @JvmStatic fun twentySecondSettingAction(a: SettingsActivity): Any = SettingsFlagSupplier(a, !ScreenSaver.enabled(a)).invoke()
    }
}
