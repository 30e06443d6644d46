package com.fentaza.chiami.ui

import android.Manifest
import android.content.Context
import app.contacts.Face
import app.contacts.Mode
import app.contacts.getFaceMethod
import app.contacts.setFaceMethod
import app.core.FaceStore
import com.fentaza.chiami.ui.PeopleDriver.app
import com.fentaza.chiami.ui.PeopleDriver.home
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Faces relinked to their contacts when the home screen starts. */
@RunWith(RobolectricTestRunner::class)
class FaceWallActivityReloadTest {
    private val contacts = TestContacts.install()

    @Test
    fun aFaceFollowsItsContactsNewIdWithItsChoicesAndWholePhotoButNeverOntoAnotherFace() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val anna = contacts.add("Anna")
        val bruno = contacts.add("Bruno")
        // Anna was stored under an old id with her lookup key. Bruno, with no key, under an id that is
        // gone: found again by name, but his new id is already another face's, so he stays.
        setFaceMethod(app, 40, Mode.CALL, "WHATSAPP/APP")
        File(app.filesDir, "faces_original").mkdirs()
        File(app.filesDir, "faces_original/orig_40.jpg").writeText("photo")
        FaceStore.saveFaces(app, listOf(Face(40, "lk$anna", "Anna", null, 0), Face(41, null, "Bruno", null, 1), Face(bruno, null, "Bruno's twin", null, 2)))
        home()
        assertEquals(listOf(anna, 41L, bruno), FaceStore.loadFaces(app).map { it.contactId })
        assertEquals("WHATSAPP/APP", getFaceMethod(app, anna, Mode.CALL))
        assertNull(getFaceMethod(app, 40, Mode.CALL))
        assertEquals("photo", File(app.filesDir, "faces_original/orig_$anna.jpg").readText())
    }
}
