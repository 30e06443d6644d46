/*
 * Checks the face settings screen reached by a long press on a home tile. It covers which ways of
 * reaching a contact are listed in each mode, and that a picked way is saved and then used by a
 * plain tap on the tile. It also checks that a contact with no way at all gets a dialog and the
 * screen closes. Contacts get extra data rows whose MIME types belong to a messaging app, and that
 * app's package is installed so its rows are offered. The rows fill in after the screen opens, so
 * tests wait until the radio group has children.
 */
package com.fentaza.chiami.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.fentaza.chiami.R
import com.fentaza.chiami.ui.PeopleDriver.app
import com.fentaza.chiami.ui.PeopleDriver.dialog
import com.fentaza.chiami.ui.PeopleDriver.face
import com.fentaza.chiami.ui.PeopleDriver.home
import com.fentaza.chiami.ui.PeopleDriver.open
import com.fentaza.chiami.ui.PeopleDriver.press
import com.fentaza.chiami.ui.PeopleDriver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A face's settings, opened by a long press on the face: the way it is reached in each mode. */
@RunWith(RobolectricTestRunner::class)
class FaceMethodActivityTest {
    private val contacts = TestContacts.install()
    /**
     * The MIME type prefix for the app's data rows; the tests append voip.call and video.call to
     * it.
     */
    private val wa = "vnd.android.cursor.item/vnd.com.whatsapp"

    private fun settingsOf(wall: FaceWallActivity, tile: Int): FaceMethodActivity {
        // The long press goes to a child of scrollContainer, and the settings screen is built from
        // the intent that press started.
        wall.requireViewById<ViewGroup>(R.id.scrollContainer).getChildAt(tile).performLongClick()
        return open(shadowOf(wall).nextStartedActivity)
    }

    @Test
    fun theChosenWayIsTheOneTheHomeScreenUses() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE)
        // Without this installed package the app's rows would not be expected in the list.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        val id = contacts.add("Anna", "+39 333 1111111", "$wa.voip.call" to "Voice", "$wa.video.call" to "Video")
        val wall = home(face(id, "Anna"))
        val page = settingsOf(wall, 0)
        val list = page.requireViewById<RadioGroup>(R.id.methodList)
        waitFor { list.childCount > 0 }
        val rows = (0 until list.childCount).map { list.getChildAt(it) as RadioButton }
        // In call mode the phone row comes first and the app's voice row follows; the video row is
        // left out.
        assertEquals(listOf("Call  +39 333 1111111  Mobile", "WhatsApp call  Voice"), rows.map { it.text.toString() })
        assertTrue(rows[0].isChecked)
        rows[1].performClick()
        // The choice is stored in chiami_settings under face_method_CALL_ followed by the contact
        // id.
        assertEquals("WHATSAPP/APP", app.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE).getString("face_method_CALL_$id", null))
        assertTrue((list.getChildAt(1) as RadioButton).isChecked)
        page.requireViewById<View>(R.id.modeVideo).performClick()
        // Switching to video mode rebuilds the list, so index 0 is now the app's video row.
        assertEquals("WhatsApp video  Video", (list.getChildAt(0) as TextView).text.toString())
        page.requireViewById<View>(R.id.doneButton).performClick()
        assertTrue(page.isFinishing)

        wall.requireViewById<ViewGroup>(R.id.scrollContainer).getChildAt(0).performClick()
        // After the settings close, a plain tap on the tile starts the chosen app's package
        // instead of a phone call.
        assertEquals("com.whatsapp", shadowOf(wall).nextStartedActivity.`package`)
    }

    @Test
    fun aViberChatIsAMessageChoiceAndTheViberCallIsTheCallRow() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.viber.voip" })
        val viber = "vnd.android.cursor.item/vnd.com.viber.voip.viber_number_"
        val id = contacts.add("Bruno", "+39 333 2222222", "${viber}message" to "Chat", "${viber}call" to "Voice")
        val page = settingsOf(home(face(id, "Bruno")), 0)
        val list = page.requireViewById<RadioGroup>(R.id.methodList)
        waitFor { list.childCount > 0 }
        fun rows() = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        // In call mode the app's call row ends the list and its chat row is not shown.
        assertEquals("Viber call  Voice", rows().last())
        page.requireViewById<View>(R.id.modeMessage).performClick()
        // In message mode the chat row takes that last place instead.
        assertEquals("Viber message  Chat", rows().last())
    }

    @Test
    fun aPersonWithNoWayToBeReachedIsToldAndTheSettingsClose() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // A contact with only a name has no number and no app rows.
        val id = contacts.add("Ugo")
        val page = settingsOf(home(face(id, "Ugo")), 0)
        waitFor { dialog().isShowing }
        // Answering the dialog closes the settings screen itself.
        press()
        assertTrue(page.isFinishing)
    }
}
