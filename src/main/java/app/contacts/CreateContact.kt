package app.contacts

import android.content.ContentProviderOperation
import android.content.ContentUris
import android.content.Context
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.RawContacts
import android.util.Log

/**
 * Adds a phone contact with [name] and a mobile [number] to the device's local contacts. Blocks,
 * so callers run it off the main thread. Null when the contact could not be written or read back,
 * for example without the WRITE_CONTACTS permission.
 */
fun createContact(name: String, number: String, context: Context): NewContact? =
    try {
        val ops = arrayListOf(
            ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build(),
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, name)
                .build(),
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, number)
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                .build(),
        )
        val resolver = context.contentResolver
        val rawUri = resolver.applyBatch(ContactsContract.AUTHORITY, ops)[0].uri
        val rawId = rawUri?.let { ContentUris.parseId(it) }
        // The aggregated contact the new raw contact joined, with its lookup key.
        val contactId = rawId?.let { id ->
            resolver.query(ContentUris.withAppendedId(RawContacts.CONTENT_URI, id), arrayOf(RawContacts.CONTACT_ID), null, null, null)
                ?.use { c -> if (c.moveToFirst()) c.getLong(0) else null }
        }
        if (contactId == null || contactId <= 0L) {
            null
        } else {
            val lookupKey = resolver.query(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                arrayOf(ContactsContract.Contacts.LOOKUP_KEY), null, null, null)
                ?.use { c -> if (c.moveToFirst()) c.getString(0) else null }
            NewContact(contactId, lookupKey, name)
        }
    } catch (e: Exception) {
        Log.w("Chiami/Contacts", "Could not create a contact", e)
        null
    }
