/*
 * Robolectric tests for the PIN screen as the home screen's buttons start it for a result. The
 * first test sets a PIN through its length check and then verifies it; the second lets a
 * fingerprint stand in for the PIN and follows a cancelled kids-mode check to the games screen.
 * Each screen is built from the home screen's next started-for-result intent, so the home screen's
 * taps and the checks stay in step.
 */
package com.fentaza.chiami.ui

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import app.contacts.AppMode
import app.contacts.hasPin
import com.fentaza.chiami.R
import com.fentaza.chiami.ui.PeopleDriver.app
import com.fentaza.chiami.ui.PeopleDriver.home
import com.fentaza.chiami.ui.PeopleDriver.open
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt

/** The PIN screen as the home screen opens it: setting, checking, fingerprints and the other way out. */
@RunWith(RobolectricTestRunner::class)
class PinActivityTest {
    /**
     * setText replaces the field's whole content.
     */
    private fun PinActivity.type(pin: String) = requireViewById<EditText>(R.id.pinField).setText(pin)
    /**
     * Clicks a view found by id on the PIN screen.
     */
    private fun PinActivity.click(id: Int) = requireViewById<View>(id).performClick()
    /**
     * The code the screen set through setResult, read from its shadow.
     */
    private fun PinActivity.result() = shadowOf(this).resultCode

    /** The PIN screen the home screen starts for a result. */
    private fun pinScreen(wall: Activity): PinActivity = open(shadowOf(wall).nextStartedActivityForResult.intent)

    /**
     * The first tap with no PIN stored sets one; the next tap asks for it before it can be
     * changed.
     */
    @Test
    fun aPinIsSetThenCheckedBeforeItCanBeChanged() {
        val wall = home()
        wall.requireViewById<View>(R.id.pinButton).performClick()
        val set = pinScreen(wall)
        set.type("12")
        set.click(R.id.confirmButton)
        // "12" is too short: the field shows an error and the screen stays open.
        assertEquals(set.getString(R.string.pin_too_short), set.requireViewById<EditText>(R.id.pinField).error)
        assertFalse(set.isFinishing)
        set.type("2468")
        // The keyboard's done action confirms just as the button does.
        set.requireViewById<EditText>(R.id.pinField).onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(Activity.RESULT_OK, set.result())
        assertTrue(hasPin(app))

        wall.requireViewById<View>(R.id.pinButton).performClick()
        val check = pinScreen(wall)
        // A wrong PIN shows an error and empties the field, as the next assert shows.
        check.type("1357")
        check.click(R.id.confirmButton)
        assertEquals(check.getString(R.string.pin_wrong), check.requireViewById<EditText>(R.id.pinField).error)
        assertEquals("", check.requireViewById<EditText>(R.id.pinField).text.toString())
        check.type("2468")
        check.click(R.id.confirmButton)
        assertEquals(Activity.RESULT_OK, check.result())
    }

    @Test
    fun aFingerprintStandsInForThePinAndACancelledKidGoesToTheGames() {
        // The same settings file the home screen reads app_mode from.
        val settings = app.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)
        val wall = home()
        wall.requireViewById<View>(R.id.pinButton).performClick()
        // A PIN must exist before the leave button asks for one.
        pinScreen(wall).apply { type("2468"); click(R.id.confirmButton) }
        wall.requireViewById<View>(R.id.leaveButton).performClick()
        val leave = pinScreen(wall)
        // A successful biometric session ends the check with RESULT_OK, with no PIN typed.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        com.fentaza.chiami.StartApp.settle(1)
        assertEquals(Activity.RESULT_OK, leave.result())

        // Kids mode is written before the second home() so that home screen starts in kids mode.
        settings.edit().putString("app_mode", AppMode.KIDS.name).apply()
        val kids = home()
        shadowOf(kids).nextStartedActivityForResult // the Family Link check
        kids.requireViewById<View>(R.id.leaveButton).performClick()
        val intent = shadowOf(kids).nextStartedActivityForResult.intent
        // Cancel ends with RESULT_OTHER rather than RESULT_CANCELED.
        val cancelled = open<PinActivity>(intent).apply { click(R.id.cancelButton) }
        assertEquals(PinActivity.RESULT_OTHER, cancelled.result())
        // Passing that result back makes the home screen start the favourites (games) screen.
        shadowOf(kids).receiveResult(intent, cancelled.result(), null)
        assertEquals(FavouritesActivity::class.java.name, shadowOf(kids).nextStartedActivity.component!!.className)
    }
}
