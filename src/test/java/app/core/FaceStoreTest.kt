/*
 * Checks FaceStore against the "chiami_faces" preferences and the faces and faces_original folders
 * under filesDir. Faces with their looks survive a full round trip, and photo files no saved face
 * refers to are deleted. Raw JSON entries are skipped or clamped at load. Updates change only the
 * face with the given contact id. store() writes raw JSON under "faces_json" for the load checks.
 */
package app.core

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.contacts.Decor
import app.contacts.Face
import app.contacts.FaceLook
import app.contacts.FrameShape
import app.contacts.PlacedSticker
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FaceStoreTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A look with no default values, including one sticker and a replacement path, so the round
     * trip compares every field.
     */
    private val look = FaceLook(0xFF00AA00.toInt(), FrameShape.ROUND, 4, Decor.HEARTS, "🙂",
        listOf(PlacedSticker("b:star", 0.25f, 0.75f, 0.5f)), "/funny/7.png")
    /**
     * Creates the folder under filesDir if needed and writes a small file with the given name.
     */
    private fun photo(dir: String, name: String) = File(context.filesDir, dir).apply { mkdirs() }.let { File(it, name) }.apply { writeText("x") }
    private fun store(raw: String) =
        context.getSharedPreferences("chiami_faces", Context.MODE_PRIVATE).edit().putString("faces_json", raw).commit()

    @Test
    fun facesRoundTripWithTheirLooksAndUnusedPhotosArePruned() {
        val kept = photo("faces", "a.jpg")
        val stale = photo("faces", "old.jpg")
        // orig_7.jpg is kept and orig_99.jpg is removed, matching the saved contact id 7; no face
        // has id 99.
        val original = photo("faces_original", "orig_7.jpg")
        val staleOriginal = photo("faces_original", "orig_99.jpg")
        val faces = listOf(
            Face(7, "lk7", "Ann", kept.absolutePath, 0, "a@x.example", "Road 1", "notes", look),
            Face(8, null, "Bob", null, 1),
        )
        // Saving is what deletes old.jpg and orig_99.jpg; no face in the list refers to either
        // file.
        FaceStore.saveFaces(context, faces)

        assertEquals(faces, FaceStore.loadFaces(context))
        assertTrue(kept.exists() && original.exists())
        assertFalse(stale.exists() || staleOriginal.exists())
    }

    @Test
    fun loadSkipsNamelessAndUnsavedFacesAndClampsTheLook() {
        val stickers = JSONArray().put(JSONObject().put("id", " ")).put("x")
            .put(JSONObject().put("id", "s0").put("x", 1.3).put("s", 2.0))
        for (i in 1..12) stickers.put(JSONObject().put("id", "s$i"))
        val lookJson = JSONObject().put("shape", "HEX").put("width", 40).put("decor", "STARS").put("replace", " ").put("stickers", stickers)
        // The first entry has a name of only spaces and the second has no id, so both are skipped
        // and only id 6 loads, with its name trimmed.
        store(JSONArray().put(JSONObject().put("id", 5).put("name", "  ")).put(JSONObject().put("name", "No id"))
            .put(JSONObject().put("id", 6).put("name", " Cy ").put("look", lookJson)).toString())

        val face = FaceStore.loadFaces(context).single()
        assertEquals(6L to "Cy", face.contactId to face.displayName)
        // The position is 2, the entry's index in the stored array, not its index in the loaded
        // list.
        assertEquals(2, face.position)
        // The unknown shape "HEX" falls back to SQUARE, while the known decor STARS is kept.
        assertEquals(FrameShape.SQUARE to Decor.STARS, face.look.frameShape to face.look.decor)
        // A stored width of 40 loads as 16.
        assertEquals(16, face.look.frameWidthDp)
        assertNull(face.look.replacement)
        // The 15 array items lose the blank id and the plain string "x", leaving 13 stickers, and
        // only 12 of them are kept.
        assertEquals(12, face.look.stickers.size)
        // For s0, x 1.3 is clamped to 1, the missing y becomes 0.5 and scale 2.0 becomes 1.5. s1,
        // with nothing set, gets 0.5, 0.5 and 0.4.
        assertEquals(PlacedSticker("s0", 1f, 0.5f, 1.5f), face.look.stickers[0])
        assertEquals(PlacedSticker("s1", 0.5f, 0.5f, 0.4f), face.look.stickers[1])

        store("""[{"id":6,"name":"Cy"},3]""")
        // The non-object 3 empties the whole list, even though the entry before it is valid.
        assertEquals(emptyList<Face>(), FaceStore.loadFaces(context))
    }

    @Test
    fun updatesChangeOnlyTheNamedFace() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).get()
        val photo = photo("faces", "p7.jpg")
        FaceStore.saveFaces(context, listOf(Face(7, null, "Ann", photo.absolutePath, 0), Face(8, null, "Bob", null, 1)))

        FaceStore.updateLook(activity, 8, look)
        // Id 99 matches no face, so only face 8 gets the new look and face 7 keeps DEFAULT.
        FaceStore.updateLook(activity, 99, look)
        assertEquals(listOf(FaceLook.DEFAULT, look), FaceStore.loadFaces(context).map { it.look })

        // Clearing the photo also deletes the file the old path pointed to.
        FaceStore.updatePhoto(context, 7, null)
        assertNull(FaceStore.loadFaces(context)[0].photoPath)
        assertFalse(photo.exists())
    }
}
