/*
 * Keeps the saved faces as one JSON array string in shared preferences, and looks up device
 * contacts by display name. loadFaces and saveFaces mirror each other field by field: empty
 * strings stand for null, and the look object is written only when it differs from
 * FaceLook.DEFAULT. saveFaces also deletes photo files that the new list no longer points to, so
 * the list passed in must hold every face to keep. updateLook and updatePhoto each read the list,
 * change one entry and save it, so each of them runs that cleanup too.
 */
package app.core

import android.content.ContentResolver
import android.content.Context
import android.provider.ContactsContract
import app.contacts.Face
import app.contacts.FaceLook
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

object FaceStore {
    /**
     * Returns the contact's id and lookup key only when exactly one contact has this display name;
     * no match, several matches or a null cursor give null.
     */
    fun findContact(cr: ContentResolver, name: String): Pair<Long, String?>? {
        cr.query(
            ContactsContract.Contacts.CONTENT_URI,
            arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY),
            ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + " = ?",
            arrayOf(name),
            null,
        )?.use {
            if (it.count == 1 && it.moveToFirst()) {
                // Column 0 is _ID and column 1 is LOOKUP_KEY, following the projection order
                // above.
                return Pair(it.getLong(0), it.getString(1))
            }
        }
        return null
    }

    fun loadFaces(context: Context): List<Face> {
        val prefs = context.applicationContext.getSharedPreferences("chiami_faces", Context.MODE_PRIVATE)
        val raw = prefs.getString("faces_json", null) ?: return emptyList()
        // Any parse error, even in a single entry, makes the whole result empty rather than
        // partial.
        return try {
            val arr = JSONArray(raw)
            val out = ArrayList<Face>(arr.length())
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                val name = o.optString("name").trim()
                // Entries with a blank name are skipped, so they are gone after the next save.
                if (name.isEmpty()) continue
                // position is the entry's index in the stored array, so skipped entries leave
                // gaps; the stored pos field is not read here.
                out.add(
                    Face(
                        contactId = o.optLong("id", -1L),
                        lookupKey = o.optString("lookup").ifEmpty { null },
                        displayName = name,
                        photoPath = o.optString("photo").ifEmpty { null },
                        position = i,
                        email = o.optString("email"),
                        address = o.optString("address"),
                        notes = o.optString("notes"),
                        look = LookParser.parseLook(o.optJSONObject("look")),
                    ),
                )
            }
            // Keep only faces that have a saved contact id.
            out.filter { it.contactId > 0 }
        } catch (e: Exception) {
            android.util.Log.w("Chiami/FaceStore", "Could not read saved faces; starting empty", e)
            emptyList()
        }
    }

    fun saveFaces(context: Context, faces: List<Face>) {
        val arr = JSONArray()
        // pos is the face's index in the list passed in, so the caller's order becomes the stored
        // order.
        faces.forEachIndexed { pos, f ->
            arr.put(
                JSONObject().apply {
                    put("id", f.contactId)
                    // A null lookup key or photo path is stored as an empty string, which
                    // loadFaces turns back into null.
                    put("lookup", f.lookupKey ?: "")
                    put("name", f.displayName)
                    put("photo", f.photoPath ?: "")
                    put("email", f.email)
                    put("address", f.address)
                    put("notes", f.notes)
                    // When a default look is left out, loadFaces gets null from optJSONObject and
                    // LookParser returns FaceLook.DEFAULT.
                    if (f.look != FaceLook.DEFAULT) {
                        put(
                            "look",
                            JSONObject().apply {
                                put("color", f.look.frameColor)
                                // Enums are stored by name, and LookParser matches that name
                                // exactly when reading.
                                put("shape", f.look.frameShape.name)
                                put("width", f.look.frameWidthDp)
                                put("decor", f.look.decor.name)
                                put("replace", f.look.replacement ?: "")
                                put("funny", f.look.funnyPath ?: "")
                                put(
                                    "stickers",
                                    JSONArray().apply {
                                        f.look.stickers.forEach { s ->
                                            put(
                                                JSONObject().apply {
                                                    put("id", s.id)
                                                    // Sticker floats are stored as doubles under the
                                                    // keys x, y and s, the same keys LookParser reads.
                                                    put("x", s.x.toDouble())
                                                    put("y", s.y.toDouble())
                                                    put("s", s.scale.toDouble())
                                                },
                                            )
                                        }
                                    },
                                )
                            },
                        )
                    }
                    put("pos", pos)
                },
            )
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following loadFaces already sees this list.
        context.applicationContext
            .getSharedPreferences("chiami_faces", Context.MODE_PRIVATE)
            .edit()
            .putString("faces_json", arr.toString())
            .apply()

        // Best-effort cleanup of photos that no saved face refers to; failures are only logged.
        try {
            // A file is kept only if its absolute path string equals some face's photoPath
            // exactly; a path given in any other form does not protect its file.
            val live = faces.mapNotNull { it.photoPath }.toHashSet()
            val dir = File(context.applicationContext.filesDir, "faces")
            if (!dir.exists()) dir.mkdirs()
            dir.listFiles()?.forEach { f ->
                if (f.absolutePath !in live) f.delete()
            }
            // Originals are kept only under the name orig_<contactId>.jpg for a contact still in
            // the list; for example, removing contact 42 deletes orig_42.jpg.
            val originals = faces.map { "orig_${it.contactId}.jpg" }.toHashSet()
            File(context.applicationContext.filesDir, "faces_original").listFiles()
                ?.forEach { if (it.name !in originals) it.delete() }
        } catch (e: Exception) {
            android.util.Log.w("Chiami/FaceStore", "Could not prune old photos", e)
        }
    }

    /**
     * Replace one face's look, re-reading the saved faces first.
     * No-op if the contact is gone.
     */
    fun updateLook(context: AppCompatActivity, contactId: Long, look: FaceLook) {
        // The list is re-read from storage, not taken from the caller, so faces that loadFaces
        // drops are also dropped by this save.
        val current = loadFaces(context)
        if (current.none { it.contactId == contactId }) return
        saveFaces(context, ArrayList(current.map { if (it.contactId == contactId) it.copy(look = look) else it }))
    }

    /** Replace one face's photo, re-reading the saved faces first. No-op if the contact is gone. */
    fun updatePhoto(context: Context, contactId: Long, photoPath: String?) {
        // Setting a new path leaves the old photo file unreferenced, so saveFaces deletes it in
        // the same call.
        val current = loadFaces(context)
        if (current.none { it.contactId == contactId }) return
        saveFaces(context, ArrayList(current.map { if (it.contactId == contactId) it.copy(photoPath = photoPath) else it }))
    }
}
