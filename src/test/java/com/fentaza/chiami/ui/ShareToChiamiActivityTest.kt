/*
 * Checks the share target end to end. shareIt resolves the ACTION_SEND image intent through the
 * package manager, requires exactly one match that is ShareToChiamiActivity, and builds that
 * activity. PeopleDriver's helpers choose list items, answer result requests and wait on
 * background work. The three tests cover three paths: picking one of the saved faces, a photo
 * coming back for the face whose photo was just sent out (confirmed without asking which face),
 * and KIDS mode, where a PIN check comes first and ending it ends the share. The stored photo's
 * width is checked on the saved file.
 */
package com.fentaza.chiami.ui

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.core.FaceStore
import com.fentaza.chiami.R
import com.fentaza.chiami.ui.PeopleDriver.answer
import com.fentaza.chiami.ui.PeopleDriver.app
import com.fentaza.chiami.ui.PeopleDriver.choose
import com.fentaza.chiami.ui.PeopleDriver.face
import com.fentaza.chiami.ui.PeopleDriver.home
import com.fentaza.chiami.ui.PeopleDriver.items
import com.fentaza.chiami.ui.PeopleDriver.photo
import com.fentaza.chiami.ui.PeopleDriver.press
import com.fentaza.chiami.ui.PeopleDriver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** A photo shared from another app, as Android hands it to Chiami. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareToChiamiActivityTest {
    /**
     * Both photo tests later expect the stored face photo to be 700 pixels wide.
     */
    private val picture = Uri.fromFile(photo(File(app.cacheDir, "holiday.jpg"), 1000, 700))
    /**
     * Shaped like another app's share: a JPEG type with the picture's Uri in EXTRA_STREAM.
     */
    private val share = Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, picture)

    /** Android picks the app's share target for the photo and starts it. */
    private fun shareIt(): ShareToChiamiActivity {
        // single() fails if no activity or several activities answer the share, so the app's
        // intent filter must match image/jpeg exactly once.
        val target = app.packageManager.queryIntentActivities(share, 0).single().activityInfo
        assertEquals(ShareToChiamiActivity::class.java.name, target.name)
        // A copy of the share intent addressed to the resolved class, so the activity receives the
        // same type and stream extra.
        return Robolectric.buildActivity(ShareToChiamiActivity::class.java, Intent(share).setClassName(app, target.name)).setup().get()
    }

    @Test
    fun aSharedPhotoGoesOnTheChosenFace() {
        // Two saved faces with contact ids 1 and 2.
        FaceStore.saveFaces(app, listOf(face(1, "Anna"), face(2, "Bruno")))
        val screen = shareIt()
        // Picks the list's second entry; the asserts below show it must be Bruno, id 2.
        choose(1)
        // The screen's content is a ScrollView wrapping a LinearLayout, and the buttons are
        // reached by child index, so reordering that layout breaks the test.
        val buttons = (screen.requireViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as ScrollView)
            .getChildAt(0) as LinearLayout
        (buttons.getChildAt(2) as Button).performClick()
        // The screen finishes only after the photo has been saved.
        waitFor { screen.isFinishing }
        val bruno = FaceStore.loadFaces(app).single { it.contactId == 2L }
        assertEquals(700, BitmapFactory.decodeFile(bruno.photoPath).width)
        val page = shadowOf(screen).nextStartedActivity
        // Comparing pairs checks the page class and the contact extra in one assert; the 0 default
        // makes a missing extra fail.
        assertEquals(FaceMethodActivity::class.java.name to 2L, page.component!!.className to page.getLongExtra(FaceMethodActivity.EXTRA_CONTACT_ID, 0))
    }

    @Test
    fun aFacesPhotoSentForEnhancementComesBackOntoThatFaceWithoutAskingWhich() {
        // The graphics library sets itself up on the thread that reads the first picture: the test's.
        BitmapFactory.decodeFile(picture.path)
        // Needed for the contact pick in the add-face flow.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // The returned id becomes Marco's contactId; Anna gets id + 1 so the two cannot clash.
        val id = TestContacts.install().add("Marco", "0611111")
        val wall = home(face(id, "Marco"), face(id + 1, "Anna"))
        // Adds a face: the first menu item picks a contact, then the gallery item is found by its
        // label, so the menu's order does not matter.
        wall.requireViewById<View>(R.id.addFaceButton).performClick()
        choose(0)
        answer(wall, Activity.RESULT_OK, Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)))
        choose(items().indexOf(wall.getString(R.string.add_photo_gallery)))
        answer(wall, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo(File(app.cacheDir, "marco.jpg")))))
        // Waits for the first face, Marco's, to have a photo file.
        waitFor { FaceStore.loadFaces(app).first().photoPath != null }
        press()
        val send = shadowOf(wall).nextStartedActivity
        // Pressing sends the face's photo out as an ACTION_SEND aimed at one fixed package.
        assertEquals(Intent.ACTION_SEND to "com.google.android.apps.bard", send.action to send.`package`)

        // The same share now comes back and must name Marco in the confirmation instead of
        // offering a list.
        val screen = shareIt()
        val page = (screen.requireViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as ScrollView).getChildAt(0) as LinearLayout
        assertEquals(screen.getString(R.string.share_to_chiami_confirm, "Marco"), (page.getChildAt(1) as TextView).text)
        (page.getChildAt(2) as Button).performClick()
        waitFor { screen.isFinishing }
        // The returned picture replaces Marco's photo, stored at the same 700-pixel width.
        assertEquals(700, BitmapFactory.decodeFile(FaceStore.loadFaces(app).first().photoPath).width)
    }

    @Test
    fun inKidsModeThePinComesFirstAndAWrongOneEndsTheShare() {
        // A stored pin hash together with KIDS mode makes the share ask for the PIN before
        // anything else.
        app.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE).edit().putString("pin_hash", "00").putString("app_mode", "KIDS").apply()
        FaceStore.saveFaces(app, listOf(face(1, "Anna")))
        val screen = shareIt()
        // answer hands RESULT_CANCELED back to the request the screen started; that request must
        // be PinActivity in MODE_VERIFY.
        assertEquals(PinActivity.MODE_VERIFY, answer(screen, Activity.RESULT_CANCELED).getStringExtra(PinActivity.EXTRA_MODE))
        // A cancelled PIN check ends the share.
        assertTrue(screen.isFinishing)
    }
}
