/*
 * Drives the first-run setup end to end under Robolectric, from a fresh launch to the finished
 * flag. The home screen must start SetupActivity first. The start button then opens a chain of
 * dialogs, which are answered in order, and the list of people then fills from the TestContacts
 * provider. Tapping a person's row opens a list dialog whose items are picked by position. The
 * effects are read back through FaceStore, getFamilyGroup and the settings preferences. Contacts
 * and faces load in the background, so the test polls with StartApp.settle before each check.
 */
package com.fentaza.chiami.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import app.contacts.FamilyMember
import app.contacts.getFamilyGroup
import app.core.FaceStore
import com.fentaza.chiami.R
import com.fentaza.chiami.StartApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The first-run setup as the home screen opens it: its questions, then the people from the contacts. */
@RunWith(RobolectricTestRunner::class)
class SetupActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Always takes the most recently shown dialog; the cast fails if that dialog is not an
     * AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Idling the main looper after the click lets the next dialog be posted and shown before the
     * following answer looks for it.
     */
    private fun answer(which: Int) = dialog().getButton(which).performClick().also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun theQuestionsLeadToTheContactsWhosePeopleGoOnTheHomeScreenAndInTheFamily() {
        // Two contacts, so the setup list is expected to show exactly two rows.
        TestContacts.install().apply { add("Ada", "111"); add("Bo", "222") }
        // Granted up front, so the contact and call steps find these permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS)
        // A fresh install's home screen opens the setup first.
        val opened = shadowOf(StartApp.launch()).nextStartedActivity
        assertEquals(SetupActivity::class.java.name, opened.component!!.className)
        // Built from the very intent the home screen started, so any extras it carried reach the
        // setup.
        val setup = Robolectric.buildActivity(SetupActivity::class.java, opened).setup().get()
        setup.findViewById<View>(R.id.setupStartButton)!!.performClick()
        answer(DialogInterface.BUTTON_NEGATIVE) // not the home screen yet
        answer(DialogInterface.BUTTON_POSITIVE) // contacts
        answer(DialogInterface.BUTTON_POSITIVE) // calls
        val people = setup.findViewById<ViewGroup>(R.id.setupContacts)!!
        // Settles one step at a time, at most 200 times, until rows appear; once the list has
        // filled, the remaining iterations do nothing.
        repeat(200) { if (people.childCount == 0) StartApp.settle(1) }
        assertEquals(2, people.childCount)

        people.getChildAt(0).performClick()
        // Item 0 of the person's dialog puts Ada on the home screen.
        dialog().listView.performItemClick(null, 0, 0)
        // The face is saved in the background, so the test polls until FaceStore returns
        // something.
        repeat(200) { if (FaceStore.loadFaces(app).isEmpty()) StartApp.settle(1) }
        assertEquals(listOf("Ada"), FaceStore.loadFaces(app).map { it.displayName })
        people.getChildAt(0).performClick()
        // A second tap on the same row, choosing item 1 this time, adds Ada to the family group.
        dialog().listView.performItemClick(null, 1, 1)
        assertTrue(FamilyMember("Ada", "111") in getFamilyGroup(app))

        // A photo picked for someone not on the home screen yet puts them there with it.
        people.getChildAt(1).performClick()
        // Item 2 asks for a photo and starts a picker for a result.
        dialog().listView.performItemClick(null, 2, 2)
        val picked = File(app.cacheDir, "bo.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Answers the exact picker intent the setup started; the test then expects a stored photo
        // file for Bo.
        shadowOf(setup).receiveResult(shadowOf(setup).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        assertTrue(File(FaceStore.loadFaces(app).single { it.displayName == "Bo" }.photoPath!!).exists())

        setup.findViewById<View>(R.id.setupDoneButton)!!.performClick()
        assertTrue(setup.isFinishing)
        // Defaults to false, so a missing key fails the test just as an unset flag would.
        assertTrue(app.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE).getBoolean("setup_done", false))
    }
}
