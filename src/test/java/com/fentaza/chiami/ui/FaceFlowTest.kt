/*
 * Drives the home screen's add button under Robolectric to check adding a person and changing a
 * face's photo. Each test clicks the add button, picks entries from the chooser dialogs, and
 * answers the activities the wall starts with results. It then waits until the faces saved by
 * FaceStore show the change. Checks read stored() rather than the wall's views, so they see what
 * was persisted. Contacts come from TestContacts; its add() returns the id the tests later hand
 * back as a picked contact URI.
 */
package com.fentaza.chiami.ui

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.ContactsContract
import android.provider.MediaStore
import app.core.FaceStore
import com.fentaza.chiami.R
import com.fentaza.chiami.ui.PeopleDriver.answer
import com.fentaza.chiami.ui.PeopleDriver.app
import com.fentaza.chiami.ui.PeopleDriver.choose
import com.fentaza.chiami.ui.PeopleDriver.face
import com.fentaza.chiami.ui.PeopleDriver.fields
import com.fentaza.chiami.ui.PeopleDriver.home
import com.fentaza.chiami.ui.PeopleDriver.items
import com.fentaza.chiami.ui.PeopleDriver.photo
import com.fentaza.chiami.ui.PeopleDriver.press
import com.fentaza.chiami.ui.PeopleDriver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Adding a person and changing a face, from the home screen's add button. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FaceFlowTest {
    /**
     * Runs once for each test, because JUnit builds a new instance of the class for every test
     * method.
     */
    private val contacts = TestContacts.install()
    /**
     * Both reading and writing are granted, because the new-contact path stores the typed number
     * in the contacts provider, and the first test checks that.
     */
    private fun grantContacts() = shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
    /**
     * Read again at every step, because saving finishes after the wall gets its result; that is
     * why tests poll with waitFor before asserting.
     */
    private fun stored() = FaceStore.loadFaces(app)

    @Test
    fun aNewContactIsWrittenAndGetsAPhotoFromTheGallery() {
        grantContacts()
        val wall = home()
        wall.requireViewById<android.view.View>(R.id.addFaceButton).performClick()
        // The add button offers exactly two choices in this order: index 0 picks an existing
        // contact, and index 1 types a new one.
        assertEquals(listOf("Pick a contact", "New contact"), items())
        choose(1)
        // The form's first field is the name and the second is the number.
        fields()[0].setText("Zia Rosa")
        fields()[1].setText("+39 333 1234567")
        press()
        // The gallery entry is found by its string resource, so the test does not depend on the
        // order of the photo chooser.
        choose(items().indexOf(wall.getString(R.string.add_photo_gallery)))
        // The gallery's answer is a file URI to an image written into the cache directory,
        // returned with RESULT_OK.
        answer(wall, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo(File(app.cacheDir, "shared.jpg")))))
        waitFor { stored().isNotEmpty() }
        val zia = stored().single()
        // The lookup key is expected to be "lk" followed by the new contact's id, and the name is
        // kept exactly as typed.
        assertEquals("Zia Rosa" to "lk${zia.contactId}", zia.displayName to zia.lookupKey)
        // The contacts app holds her with her number; the photo is the centre square of the one picked.
        val number = app.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, arrayOf("data1"),
            "contact_id = ?", arrayOf(zia.contactId.toString()), null)!!.use { it.moveToFirst(); it.getString(0) }
        assertEquals("+39 333 1234567", number)
        assertEquals(600 to 600, BitmapFactory.decodeFile(zia.photoPath).let { it.width to it.height })
        // After a new person is saved, the wall goes straight on to that face's method settings
        // screen.
        assertEquals(FaceMethodActivity::class.java.name, shadowOf(wall).nextStartedActivity.component!!.className)
    }

    @Test
    fun behindThePinAPickedContactGetsItsOwnPhoto() {
        // A stored pin_hash together with caregiver_mode makes the add button ask for the PIN
        // before any chooser, as the next assertion checks.
        app.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE).edit().putString("pin_hash", "00").putBoolean("caregiver_mode", true).apply()
        grantContacts()
        // The contact's own photo is 300 by 500, so its width can be told apart from any other
        // source later.
        val id = contacts.add("Nonna Lia", "0612345", photo = photo(File(app.cacheDir, "lia.jpg"), 300, 500))
        val wall = home()
        wall.requireViewById<android.view.View>(R.id.addFaceButton).performClick()
        // The PIN screen is answered RESULT_OK as if the right PIN was entered; only then does the
        // contact chooser appear.
        val pin = answer(wall, Activity.RESULT_OK)
        assertEquals(PinActivity.MODE_VERIFY, pin.getStringExtra(PinActivity.EXTRA_MODE))
        choose(0)
        // A picked contact comes back as the Contacts content URI with the contact id appended.
        answer(wall, Activity.RESULT_OK, Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)))
        choose(items().indexOf(wall.getString(R.string.add_photo_contact)))
        waitFor { stored().isNotEmpty() }
        val lia = stored().single()
        assertEquals(id to "Nonna Lia", lia.contactId to lia.displayName)
        // A width of 300 matches the contact's own 300 by 500 photo, which shows the face's
        // picture was taken from the contact.
        assertEquals(300, BitmapFactory.decodeFile(lia.photoPath).width)
    }

    @Test
    fun aContactAlreadyOnTheHomeScreenGetsACameraPhotoThenLosesIt() {
        grantContacts()
        // Declaring a camera lets the photo chooser offer the camera entry that this test picks.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        val id = contacts.add("Marco", "0611111")
        val wall = home(face(id, "Marco"))
        // Marco is picked twice in this test: once to add a camera photo and once to remove it.
        fun pickMarco() {
            wall.requireViewById<android.view.View>(R.id.addFaceButton).performClick()
            choose(0)
            answer(wall, Activity.RESULT_OK, Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)))
        }
        pickMarco()
        // Picking someone already on the wall shows this toast, but the flow still goes on to the
        // photo chooser; stored().single() later confirms no second face was added.
        assertEquals(wall.getString(R.string.add_contact_already, "Marco"), ShadowToast.getTextOfLatestToast())
        choose(items().indexOf(wall.getString(R.string.add_photo_camera)))
        val shot = shadowOf(wall).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.action)
        // The capture target is this FileProvider URI, and the test writes the image at the cache
        // path it maps to before returning RESULT_OK.
        assertEquals("content://com.fentaza.chiami.fileprovider/camera/capture.jpg", shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java).toString())
        photo(File(app.cacheDir, "camera/capture.jpg"))
        // The camera result carries no data, so the wall has to read the picture from the file it
        // asked the camera to write.
        shadowOf(wall).receiveResult(shot, Activity.RESULT_OK, null)
        waitFor { stored().single().photoPath != null }
        assertTrue(File(stored().single().photoPath!!).exists())
        // The capture file is gone once it has been copied into the face's own photo.
        assertFalse(File(app.cacheDir, "camera/capture.jpg").exists())
        assertEquals(wall.getString(R.string.add_done_renamed), ShadowToast.getTextOfLatestToast())

        pickMarco()
        choose(items().indexOf(wall.getString(R.string.add_photo_remove)))
        // Removing the photo keeps the face and only sets its photoPath to null.
        assertEquals(listOf(id to null), stored().map { it.contactId to it.photoPath })
    }

    @Test
    fun aNewPersonNeedsANameAndThreeDigitsAndMayGoWithoutAPhoto() {
        grantContacts()
        val wall = home()
        wall.requireViewById<android.view.View>(R.id.addFaceButton).performClick()
        choose(1)
        // The number is entered while the name is still empty, so the name check must run first.
        fields()[1].setText("12")
        press()
        assertEquals(wall.getString(R.string.add_new_name_required), ShadowToast.getTextOfLatestToast())
        fields()[0].setText("Ugo")
        press()
        // "12" holds only two digits, which is below the three the form requires.
        assertEquals(wall.getString(R.string.add_new_number_required), ShadowToast.getTextOfLatestToast())
        // A rejected form keeps what was typed, so the user only has to correct one field.
        assertEquals(listOf("Ugo", "12"), fields().map { it.text.toString() })
        // "1 2 3" is five characters but three digits, and it passes, so the check counts digits
        // and not characters.
        fields()[1].setText("1 2 3")
        press()
        // The photo chooser's items are read but not checked; its negative button then declines a
        // photo.
        items()
        press(android.content.DialogInterface.BUTTON_NEGATIVE)
        // The person is saved with no photo path.
        assertEquals(listOf("Ugo" to null), stored().map { it.displayName to it.photoPath })
    }
}
