package com.fentaza.chiami.ui

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.provider.ContactsContract
import android.util.Log
import app.contacts.Face
import app.contacts.Mode
import app.contacts.getFaceMethod
import app.contacts.setFaceMethod
import app.core.FaceStore
import java.io.File

/**
 * Checks the saved faces against the current contacts.
 *
 * When a contact is found again under a different ID, its methods and its
 * whole photo move to the new ID. When only the lookup key changed, the
 * face takes the new key. Faces whose contact can't be found are kept as
 * they are.
 *
 * @param context Caller context.
 * @return True if any face changed and the list was saved again.
 */
internal fun reloadFaces(context: Context): Boolean {
    val faces = FaceStore.loadFaces(context)
    if (faces.isEmpty()) return false
    val resolver = context.contentResolver
    var changed = false
    // Holds every stored ID, so a face never moves to an ID another face already has; two faces
    // would otherwise merge onto one contact.
    val seen = faces.map { it.contactId }.toHashSet()
    val out = ArrayList<Face>(faces.size)
    for (face0 in faces) {
        var face = face0
        // A failed lookup is logged and only this face is kept as it is; the other faces are still
        // checked.
        val match = try {
            findContact(resolver, face)
        } catch (error: Exception) {
            Log.w("Chiami/FaceStore", "Could not find ${face.contactId} again", error)
            null
        }
        // IDs of zero or below are ignored and the face is kept.
        if (match != null && match.first > 0) {
            val newId = match.first
            val lookup = match.second ?: face.lookupKey
            val oldId = face.contactId
            if (newId != oldId && newId !in seen) {
                // The contact changed id: reassign method data and the whole
                // photo to the new id so the face is not lost.
                for (mode in Mode.values()) {
                    val method = getFaceMethod(context, oldId, mode)
                    if (method != null) {
                        // Each method is written under the new ID before the old entry is cleared,
                        // so it moves rather than being copied.
                        setFaceMethod(context, newId, mode, method)
                        setFaceMethod(context, oldId, mode, null)
                    }
                }
                try {
                    val originalsDir = File(
                        context.applicationContext.filesDir, "faces_original")
                    val oldFile = File(originalsDir, "orig_$oldId.jpg")
                    if (oldFile.exists()) {
                        oldFile.renameTo(File(originalsDir, "orig_$newId.jpg"))
                    }
                } catch (error: Exception) {
                    Log.w("Chiami/FaceStore", "Could not move the whole photo", error)
                }
                // Claims the new ID so a later face in this loop can't take it too.
                seen.add(newId)
                face = face.copy(contactId = newId, lookupKey = lookup ?: face.lookupKey)
                changed = true
            } else if (newId == oldId && lookup != null && lookup != face.lookupKey) {
                // Same id but a new lookup key: refresh it.
                face = face.copy(lookupKey = lookup)
                changed = true
            }
        }
        // Nothing found: keep the face as it is.
        out.add(face)
    }
    // The list is written back only when a face changed.
    if (changed) FaceStore.saveFaces(context, out)
    return changed
}

/**
 * Finds a face's contact again. With a lookup key, returns the contact's
 * current ID and lookup key. Without one, returns null while the old ID
 * still exists, and otherwise searches the contact by name.
 */
private fun findContact(resolver: ContentResolver, face: Face): Pair<Long, String?>? {
    if (face.lookupKey != null) {
        val uri = ContactsContract.Contacts.getLookupUri(face.contactId, face.lookupKey)
        // No contact for the lookup URI gives null, so the face stays unchanged.
        val found = ContactsContract.Contacts.lookupContact(resolver, uri) ?: return null
        val newId = ContentUris.parseId(found)
        // The key is read again because it can differ from the stored one; a missing row gives a
        // null key.
        val lookup = resolver.query(
            ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, newId),
            arrayOf(ContactsContract.Contacts.LOOKUP_KEY), null, null, null)
            ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
        return newId to lookup
    }
    // Without a lookup key we only know the old id: check that it still
    // exists; if not, try to find the contact by name.
    val stillThere = resolver.query(
        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, face.contactId),
        arrayOf(ContactsContract.Contacts._ID), null, null, null)
        ?.use { cursor -> cursor.moveToFirst() } ?: true
    // A null cursor counts as still present, so the name search runs only when the query returns
    // no row.
    if (stillThere) return null
    return FaceStore.findContact(resolver, face.displayName)
}
