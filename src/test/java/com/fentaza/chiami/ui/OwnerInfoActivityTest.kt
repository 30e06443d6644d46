/*
 * Robolectric tests that open the owner card from the home screen's banner and go through its edit
 * screen, checking what saving writes to the "chiami_owner" preferences, to the LockWallpaper stub
 * and to the dial intents the card starts. openCard must run before openEditor or rows, because
 * both read the `card` controller that openCard sets. PickedNumber is registered under the
 * contacts authority, so a picked-contact URI resolves to one fixed row. Several results appear
 * only after later turns of the main looper, so the tests poll with waitFor, which sleeps and
 * idles, instead of asserting at once.
 */
package com.fentaza.chiami.ui

import android.app.Activity
import android.app.DatePickerDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.contacts.getOwnerName
import app.contacts.setOwnerName
import com.fentaza.chiami.R
import com.fentaza.chiami.StartApp
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.LockWallpaper

/** The owner card as the owner banner on the home screen opens it, its edit screen and the lock-screen card. */
@RunWith(RobolectricTestRunner::class)
class OwnerInfoActivityTest {
    /**
     * The application Robolectric creates for each test; the preferences below and the owner-name
     * helpers read through it.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same preferences file the card saves into; tests seed "info_json" and the lock-screen
     * flags here directly, and read them back after a save.
     */
    private val owner = app.getSharedPreferences("chiami_owner", Context.MODE_PRIVATE)
    /**
     * Set only by openCard; openEditor, rows and the tests that use `card` throw
     * UninitializedPropertyAccessException if openCard was not called first.
     */
    private lateinit var card: ActivityController<OwnerInfoActivity>

    /** The phone's contacts app, as the number picker answers: one picked number. */
    class PickedNumber : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? =
            if (uri.path!!.startsWith("/data/phones/")) MatrixCursor(p).apply { addRow(arrayOf("+39 333 111", "Bo Rossi")) } else null
        // Only query is used by these tests, so the other provider calls return null or zero.
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * Runs before every test.
     */
    @Before
    fun reset() {
        // The LockWallpaper fields are assigned statically, so values left by an earlier test
        // would stay unless they are reset here. Each test starts with the wallpaper allowed,
        // nothing set and nothing cleared.
        LockWallpaper.allowed = true; LockWallpaper.system = null; LockWallpaper.lock = null; LockWallpaper.cleared = false
    }

    /** Home from the launcher, then a tap on the owner banner. */
    private fun openCard(): OwnerInfoActivity {
        // The stub server and the app setup must be in place before the home screen starts, and so
        // must the provider before a contact is picked.
        stubs.StubServer.start()
        StartApp.afterSetup()
        Robolectric.setupContentProvider(PickedNumber::class.java, ContactsContract.AUTHORITY)
        val home = Robolectric.buildActivity(FaceWallActivity::class.java, StartApp.launcherIntent()).setup()
        // Lets the home screen finish its start-up work before the banner is tapped.
        StartApp.settle(3)
        home.get().findViewById<View>(R.id.ownerBanner)!!.performClick()
        // nextStartedActivity removes the intent the banner click started, and the card is built
        // from that intent, so it gets whatever extras the banner sent.
        card = Robolectric.buildActivity(OwnerInfoActivity::class.java, shadowOf(home.get()).nextStartedActivity).setup()
        return card.get()
    }

    /**
     * Asserts that the edit button starts OwnerInfoEditActivity, then builds that screen from the
     * same intent.
     */
    private fun openEditor(): OwnerInfoEditActivity {
        card.get().findViewById<View>(R.id.ownerEditButton)!!.performClick()
        val intent = shadowOf(card.get()).nextStartedActivity
        assertEquals(OwnerInfoEditActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(OwnerInfoEditActivity::class.java, intent).setup().get()
    }

    /**
     * setText replaces the whole field, so spaces typed here reach the screen, as the name test
     * below relies on.
     */
    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id)!!.setText(text)
    /**
     * Pairs each row's secondary text with the row view, in layout order, so tests can compare the
     * texts and click a row by its index.
     */
    private fun rows(): List<Pair<String, View>> = card.get().findViewById<ViewGroup>(R.id.ownerEntries)!!.let { list ->
        (0 until list.childCount).map { list.getChildAt(it).let { row -> row.findViewById<TextView>(R.id.secondaryText)!!.text.toString() to row } }
    }
    /**
     * Removes the next started intent, asserts that it dials, and returns the number after the tel
     * scheme, e.g. "06 123".
     */
    private fun dialled(a: Activity): String = shadowOf(a).nextStartedActivity.let { assertEquals(Intent.ACTION_DIAL, it.action); it.data!!.schemeSpecificPart }
    /**
     * Clicks a button of the latest AlertDialog, then idles the main looper so the work posted by
     * the click runs before the test goes on.
     */
    private fun button(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * Polls up to 100 times with a 50 ms sleep and a looper idle each time, about five seconds in
     * all. Once the condition holds, the remaining rounds do nothing, and the final assert fails
     * the test if it never held.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(100) { if (!done()) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() } }
        assertTrue(done())
    }

    /**
     * Full path from an empty card to a saved one: the lock-screen offer is accepted, the card
     * shows the saved data and its call button dials.
     */
    @Test
    fun ownerFillsTheCardSavesItPutsItOnTheLockScreenAndCallsTheContact() {
        openCard()
        // With nothing saved yet, the card shows its empty state.
        assertEquals(View.VISIBLE, card.get().findViewById<View>(R.id.ownerCardEmpty)!!.visibility)
        val edit = openEditor()
        // The trailing space is typed on purpose: the name is saved trimmed, as the assert after
        // the save shows.
        type(edit, R.id.ownerNameInput, "Ann Rossi ")
        edit.findViewById<View>(R.id.pickContact1Button)!!.performClick()
        val pick = shadowOf(edit).nextStartedActivity
        assertEquals(Intent.ACTION_PICK, pick.action)
        // Answering the picker with a phones URI makes the edit screen query PickedNumber; the
        // phone field fills only after that lookup, hence the wait.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://com.android.contacts/data/phones/5")))
        waitFor { edit.findViewById<EditText>(R.id.contact1PhoneInput)!!.text.isNotEmpty() }
        type(edit, R.id.ownerAllergiesInput, "penicillin")
        edit.findViewById<View>(R.id.dobButton)!!.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(1950, 1, 3); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        // DatePicker months are zero-based, so updateDate(1950, 1, 3) is 3 February 1950, which
        // the card later shows as "February 3, 1950".
        shadowOf(Looper.getMainLooper()).idle()
        edit.findViewById<View>(R.id.saveButton)!!.performClick()

        // The name was typed as "Ann Rossi " and is saved without its trailing space.
        assertEquals("Ann Rossi", getOwnerName(app))
        // The lock-screen offer shows its preview of the card.
        val previews = ArrayList<View>()
        // The preview image is looked up by content description and polled until its drawable is
        // set, since the card preview is drawn after the dialog opens.
        waitFor {
            ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(previews.apply { clear() },
                app.getString(R.string.lock_offer_preview_desc), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
            (previews.single() as ImageView).drawable != null
        }
        // Accepting the offer closes the edit screen, sets the lock wallpaper and stores
        // lock_screen_enabled.
        button(DialogInterface.BUTTON_POSITIVE)
        assertTrue(edit.isFinishing)
        waitFor { LockWallpaper.lock != null }
        assertTrue(owner.getBoolean("lock_screen_enabled", false))

        // Pausing and resuming makes the card read the saved data again.
        card.pause().resume()
        assertEquals("Ann Rossi", card.get().findViewById<TextView>(R.id.ownerCardName)!!.text.toString())
        // Row order is birth date, then the contact as name, two spaces and number, then
        // allergies.
        assertEquals(listOf("February 3, 1950", "Bo Rossi  +39 333 111", "penicillin"), rows().map { it.first })
        card.get().findViewById<View>(R.id.ownerCallButton)!!.performClick()
        // The call button dials the first contact's number.
        assertEquals("+39 333 111", dialled(card.get()))
    }

    /**
     * Seeds a contact with an empty phone and a doctor with a number, then checks which number the
     * card uses.
     */
    @Test
    fun theCardCallsTheDoctorWhenNoContactHasANumberAndEachRowWithANumber() {
        owner.edit().putString("info_json", JSONObject().put("blood", "0+").put("doctor_name", "Dr Verdi").put("doctor_phone", "06 123")
            .put("contacts", JSONArray().put(JSONObject().put("name", "Bo").put("phone", ""))).toString()).commit()
        openCard()
        // The contact with an empty phone shows its name alone, and the doctor row shows name and
        // number.
        assertEquals(listOf("Bo", "0+", "Dr Verdi  06 123"), rows().map { it.first })
        card.get().findViewById<View>(R.id.ownerCallButton)!!.performClick()
        // With no contact number, the call button falls back to the doctor's number.
        assertEquals("06 123", dialled(card.get()))
        rows()[0].second.performClick()
        // A row without a number starts nothing when tapped.
        assertNull(shadowOf(card.get()).nextStartedActivity)
        rows()[2].second.performClick()
        assertEquals("06 123", dialled(card.get()))
        card.get().findViewById<View>(R.id.ownerBackButton)!!.performClick()
        assertTrue(card.get().isFinishing)
    }

    /**
     * Typing and then going back must ask before leaving, and confirming must save nothing.
     */
    @Test
    fun leavingWithChangesAsksAndDiscardsThem() {
        openCard()
        val edit = openEditor()
        type(edit, R.id.ownerNotesInput, "key under the mat")
        edit.onBackPressedDispatcher.onBackPressed()
        // The back press shows a confirmation instead of finishing.
        assertFalse(edit.isFinishing)
        button(DialogInterface.BUTTON_POSITIVE)
        assertTrue(edit.isFinishing)
        // Discarding leaves info_json unset, so nothing was written.
        assertNull(owner.getString("info_json", null))
    }

    /**
     * With the offer already made and the lock screen on, a save redraws the lock card at once,
     * and turning the switch off clears it.
     */
    @Test
    fun laterSavesRefreshTheLockCardWhileItIsOnAndClearItWhenSwitchedOff() {
        // Both flags are set first, so no offer dialog appears and the save finishes the screen
        // straight away.
        owner.edit().putBoolean("lock_screen_offered", true).putBoolean("lock_screen_enabled", true).commit()
        openCard()
        var edit = openEditor()
        type(edit, R.id.ownerNameInput, "Ann")
        edit.findViewById<View>(R.id.saveButton)!!.performClick()
        assertTrue(edit.isFinishing)
        waitFor { LockWallpaper.lock != null }

        edit = openEditor()
        edit.findViewById<CompoundButton>(R.id.lockScreenSwitch)!!.isChecked = false
        edit.findViewById<View>(R.id.saveButton)!!.performClick()
        waitFor { LockWallpaper.cleared }
        assertFalse(owner.getBoolean("lock_screen_enabled", true))
        // Turning the lock card off clears only the wallpaper; the saved card data stays.
        assertNotNull(owner.getString("info_json", null))
    }

    /**
     * The emergency screen is started directly and shows the same saved data read-only.
     */
    @Test
    fun emergencyInfoShowsTheCardToReadAndItsButtonClosesIt() {
        setOwnerName(app, "Ann")
        owner.edit().putString("info_json", JSONObject().put("blood", "0+").put("doctor_phone", "06 123").toString()).commit()
        val info = Robolectric.buildActivity(EmergencyInfoActivity::class.java).setup().get()
        assertEquals("Ann", info.findViewById<TextView>(R.id.emergencyName)!!.text.toString())
        val rows = info.findViewById<ViewGroup>(R.id.emergencyEntries)!!
        // Two rows, one for blood group and one for the doctor's phone.
        assertEquals(2, rows.childCount)
        rows.getChildAt(1).performClick()
        // Unlike the owner card, tapping the row that carries a number starts nothing here.
        assertNull(shadowOf(info).nextStartedActivity)
        info.findViewById<View>(R.id.emergencyCloseButton)!!.performClick()
        assertTrue(info.isFinishing)
    }
}
