/*
 * Opens face management from a face's settings on the home screen, recrops the face's photo from
 * its whole original, then removes the face. Native graphics mode makes bitmaps really decode and
 * draw, which the pixel checks on the saved crop depend on. The whole photo is written under
 * faces_original and the current crop under faces, both named with the contact id.
 */
package com.fentaza.chiami.ui

import android.Manifest
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.core.FaceStore
import com.fentaza.chiami.R
import com.fentaza.chiami.ui.PeopleDriver.app
import com.fentaza.chiami.ui.PeopleDriver.choose
import com.fentaza.chiami.ui.PeopleDriver.face
import com.fentaza.chiami.ui.PeopleDriver.home
import com.fentaza.chiami.ui.PeopleDriver.open
import com.fentaza.chiami.ui.PeopleDriver.photo
import com.fentaza.chiami.ui.PeopleDriver.press
import com.fentaza.chiami.ui.PeopleDriver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Managing the faces (from a face's settings) and adjusting a face's photo. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ManageFacesActivityTest {
    private val contacts = TestContacts.install()

    @Test
    fun aPhotoIsCroppedAgainFromTheWholeOneAndAFaceIsRemoved() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val id = contacts.add("Anna", "0611111")
        photo(File(app.filesDir, "faces_original/orig_$id.jpg"))
        // A 600 by 600 crop is set as the face's photo; a new crop is later recognised by its path
        // differing from this one.
        val first = photo(File(app.filesDir, "faces/face_${id}_1.jpg"), 600, 600)
        val wall = home(face(id, "Anna", first.path))
        // A long press on the first face of the wall opens that face's settings.
        wall.requireViewById<ViewGroup>(R.id.scrollContainer).getChildAt(0).performLongClick()
        val settings = open<FaceMethodActivity>(shadowOf(wall).nextStartedActivity)
        settings.requireViewById<View>(R.id.manageButton).performClick()
        val manage = open<ManageFacesActivity>(shadowOf(settings).nextStartedActivity)
        val row = { manage.requireViewById<RecyclerView>(R.id.faceList).getChildAt(0) }
        row().requireViewById<ImageView>(R.id.faceImage).performLongClick()

        val adjust = open<AdjustPhotoActivity>(shadowOf(manage).nextStartedActivity)
        waitFor { adjust.requireViewById<ImageView>(R.id.photoView).drawable != null }
        // Zoom in, a quarter turn, a move right, then save, in that order; save writes the new
        // crop.
        for (button in listOf(R.id.zoomInButton, R.id.turnButton, R.id.rightButton, R.id.saveButton)) adjust.requireViewById<View>(button).performClick()
        // The crop is saved asynchronously, so the test waits until the stored path changes.
        waitFor { FaceStore.loadFaces(app).single().photoPath != first.path }
        // Turned a quarter, the red left half of the whole photo is now on top.
        val crop = BitmapFactory.decodeFile(FaceStore.loadFaces(app).single().photoPath)
        assertEquals(600 to 600, crop.width to crop.height)
        // In a 600 square, x 300 is the centre column, y 20 lies near the top and y 580 near the
        // bottom.
        assertTrue(Color.red(crop.getPixel(300, 20)) > 200 && Color.green(crop.getPixel(300, 580)) > 200)
        assertTrue(adjust.isFinishing)

        // Long-pressing the row and confirming option 1 empties both the face store and the list
        // adapter.
        row().performLongClick()
        choose(1)
        press()
        assertEquals(emptyList<Any>(), FaceStore.loadFaces(app))
        assertEquals(0, manage.requireViewById<RecyclerView>(R.id.faceList).adapter!!.itemCount)
    }
}
