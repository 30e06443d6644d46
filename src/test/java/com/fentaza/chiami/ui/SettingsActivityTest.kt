/*
 * Robolectric tests for Chiami's settings screen, opened through the home screen's settings
 * dialog. They tap rows found by their title text and check where each choice is saved, or which
 * screen it starts. PIN-protected rows are answered through PeopleDriver.answer, which removes the
 * started PIN screen and returns the given result, so each tap must be matched by one answer in
 * the order the screens start. fromHome builds a fresh home screen on every call.
 */
package com.fentaza.chiami.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.contacts.AppMode
import app.contacts.KidsStyle
import app.contacts.Theme
import app.contacts.ThemeColors
import app.contacts.getAppMode
import app.contacts.getFaceHoldMs
import app.contacts.getFacesPerPage
import app.contacts.getHomeColours
import app.contacts.getKidsStyle
import app.contacts.getOwnerName
import app.contacts.getWallBackground
import app.lock.EmergencyContacts
import com.fentaza.chiami.R
import com.fentaza.chiami.StartApp
import com.fentaza.chiami.ui.PeopleDriver.answer
import com.fentaza.chiami.ui.PeopleDriver.app
import com.fentaza.chiami.ui.PeopleDriver.choose
import com.fentaza.chiami.ui.PeopleDriver.fields
import com.fentaza.chiami.ui.PeopleDriver.home
import com.fentaza.chiami.ui.PeopleDriver.open
import com.fentaza.chiami.ui.PeopleDriver.press
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Chiami's settings as the home screen's settings button opens them, driven row by row. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    /**
     * A getter, so every read fetches the preferences again, including values written by other
     * code.
     */
    private val prefs get() = app.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)

    /** Home, its settings button, then [choice] in the dialog; the screen the home screen started. */
    private fun fromHome(choice: Int): Intent? {
        // A new home screen for each call, so the three choices in the first test each start from
        // a clean state.
        val wall = home()
        wall.requireViewById<View>(R.id.settingsButton).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.requireViewById<View>(choice).performClick()
        // Every choice, including close, dismisses the dialog.
        assertFalse(dialog.isShowing)
        // Null when the choice started nothing, as close does.
        return shadowOf(wall).nextStartedActivity
    }

    /**
     * The !! fails here if the Chiami choice started no screen.
     */
    private fun settings(): SettingsActivity = open(fromHome(R.id.choiceChiamiSettings)!!)

    /**
     * Finds a row by its title text; first() throws NoSuchElementException if no row has that
     * title.
     */
    private fun SettingsActivity.row(title: Int): View {
        val rows = requireViewById<ViewGroup>(R.id.settingsRows)
        return (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.requireViewById<TextView>(R.id.settingTitle).text == getString(title) }
    }

    private fun SettingsActivity.tap(title: Int) = row(title).performClick()
    private fun Activity.started(): Intent = shadowOf(this).nextStartedActivity
    /**
     * Removes the next started-for-result intent.
     */
    private fun SettingsActivity.startedForResult(): Intent = shadowOf(this).nextStartedActivityForResult.intent

    @Test
    fun theSettingsButtonOffersChiamiOrPhoneSettingsOrClose() {
        assertEquals(SettingsActivity::class.java.name, fromHome(R.id.choiceChiamiSettings)!!.component!!.className)
        assertEquals(PhoneSettingsActivity::class.java.name, fromHome(R.id.choicePhoneSettings)!!.component!!.className)
        // Close opens no screen.
        assertNull(fromHome(R.id.choiceClose))
    }

    @Test
    fun modeColoursFacesAndHoldAreSavedWhereTheHomeScreenReadsThem() {
        val s = settings()
        // Choice index 1 is easy mode, and choosing it also sets the wall back to PLAIN.
        s.tap(R.string.set_app_mode); choose(1)
        assertEquals(AppMode.EASY, getAppMode(app))
        assertEquals(Theme.PLAIN, getWallBackground(s))
        s.tap(R.string.set_wall); choose(0)
        assertEquals(Theme.SUNSET, getWallBackground(s))
        // Colour index 2 is BRIGHT_PINK, and kids style index 0 is PINK.
        s.tap(R.string.set_home_colours); choose(2)
        assertEquals(ThemeColors.BRIGHT_PINK, getHomeColours(app))
        s.tap(R.string.set_kids_style); choose(0)
        assertEquals(KidsStyle.PINK, getKidsStyle(app))
        // Index 2 of the faces-per-page list is 8, and index 0 of the hold time is 0 ms; the row's
        // summary then shows "8".
        s.tap(R.string.set_faces_per_page); choose(2)
        assertEquals(8, getFacesPerPage(s))
        s.tap(R.string.set_hold_time); choose(0)
        assertEquals(0L, getFaceHoldMs(s))
        assertEquals("8", s.row(R.string.set_faces_per_page).requireViewById<TextView>(R.id.settingSummary).text)
        // Kids mode is entered on the kids settings screen.
        s.tap(R.string.set_app_mode); choose(2)
        // Choosing kids mode starts the kids settings screen for a result and leaves the mode at
        // EASY for now.
        assertEquals(KidsSettingsActivity::class.java.name, s.startedForResult().component!!.className)
        assertEquals(AppMode.EASY, getAppMode(app))
    }

    @Test
    fun ownerNameAndEmergencyNumberAndLabelAreTyped() {
        val s = settings()
        // The name is typed with spaces around it and saved trimmed.
        s.tap(R.string.set_owner_name); fields()[0].setText(" Ann "); press()
        assertEquals("Ann", getOwnerName(app))
        s.tap(R.string.set_emergency_number); fields()[0].setText("112"); press()
        s.tap(R.string.set_emergency_label); fields()[0].setText("Help"); press()
        // Number and label are stored separately and read back through EmergencyContacts.
        assertEquals("112", EmergencyContacts.getEmergencyNumber(s))
        assertEquals("Help", EmergencyContacts.getEmergencyLabel(s))
        s.tap(R.string.set_emergency_info)
        assertEquals(EmergencyInfoActivity::class.java.name, s.started().component!!.className)
        s.tap(R.string.set_emergency_pick)
        // The pick row starts a contact pick for a result.
        assertEquals(Intent.ACTION_PICK, s.startedForResult().action)
    }

    @Test
    fun caregiverModeNeedsAPinToTurnOnAndToTurnOff() {
        val s = settings()
        s.tap(R.string.set_caregiver)
        // With no PIN stored, turning caregiver mode on asks to set one, and RESULT_OK turns it
        // on.
        assertEquals(PinActivity.MODE_SET, answer(s, Activity.RESULT_OK).getStringExtra(PinActivity.EXTRA_MODE))
        assertTrue(prefs.getBoolean("caregiver_mode", false))
        // Once pin_hash is stored, the next tap asks to verify instead.
        prefs.edit().putString("pin_hash", "ab").apply()
        s.tap(R.string.set_caregiver)
        assertEquals(PinActivity.MODE_VERIFY, answer(s, Activity.RESULT_CANCELED).getStringExtra(PinActivity.EXTRA_MODE))
        // A cancelled check leaves caregiver mode on.
        assertTrue(prefs.getBoolean("caregiver_mode", false))
        s.tap(R.string.set_caregiver); answer(s, Activity.RESULT_OK)
        // A verified PIN turns it off.
        assertFalse(prefs.getBoolean("caregiver_mode", true))
    }

    @Test
    fun changingThePinHereOrInKidsSettingsAsksForTheCurrentOneFirst() {
        prefs.edit().putString("pin_hash", "ab").apply()
        val s = settings()
        s.tap(R.string.set_pin)
        assertEquals(PinActivity.MODE_VERIFY, answer(s, Activity.RESULT_CANCELED).getStringExtra(PinActivity.EXTRA_MODE))
        // A cancelled check starts no PIN screen: only the home screen's start of this one is left.
        assertNotEquals(PinActivity::class.java.name, s.startedForResult().component!!.className)
        s.tap(R.string.set_pin); answer(s, Activity.RESULT_OK)
        // Verifying with RESULT_OK leads to the set screen, whose RESULT_OK shows the saved toast.
        assertEquals(PinActivity.MODE_SET, answer(s, Activity.RESULT_OK).getStringExtra(PinActivity.EXTRA_MODE))
        assertEquals(s.getString(R.string.set_pin_saved), ShadowToast.getTextOfLatestToast())

        s.tap(R.string.set_kids)
        val kids = open<KidsSettingsActivity>(s.startedForResult())
        kids.requireViewById<View>(R.id.kidsPinRow).performClick()
        // The kids PIN row runs the same verify-then-set order, with its own toast.
        assertEquals(PinActivity.MODE_VERIFY, answer(kids, Activity.RESULT_OK).getStringExtra(PinActivity.EXTRA_MODE))
        assertEquals(PinActivity.MODE_SET, answer(kids, Activity.RESULT_OK).getStringExtra(PinActivity.EXTRA_MODE))
        assertEquals(s.getString(R.string.kids_pin_saved), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun screenSaverStoreAndTheOtherScreens() {
        // The store address comes from the served config, so the config is set up before the
        // screen opens.
        StartApp.servedConfig()
        val s = settings()
        s.tap(R.string.set_screen_saver)
        // One tap on the screen saver row leaves it disabled.
        assertFalse(ScreenSaver.enabled(app))
        s.tap(R.string.set_screen_saver_kind); choose(1)
        // Kind index 1 is PHOTOS.
        assertEquals(ScreenSaver.Kind.PHOTOS, ScreenSaver.kind(app))
        s.tap(R.string.set_store)
        assertEquals("https://acme-backend.example/store/", s.started().dataString)
        s.tap(R.string.set_home_role)
        // The home-role row starts an Android intent; only the "android." action prefix is
        // checked.
        assertTrue(s.started().action!!.startsWith("android."))
        // Family and plan are both started for a result, each checked by class name.
        for ((title, screen) in listOf(R.string.set_family to FamilyActivity::class.java, R.string.set_plan to SubscribeActivity::class.java)) {
            s.tap(title)
            assertEquals(screen.name, s.startedForResult().component!!.className)
        }
        s.tap(R.string.set_help)
        // Help is an ordinary start, not one for a result.
        assertEquals(AndroidHelpActivity::class.java.name, s.started().component!!.className)
    }
}
