/*
 * Backs the contacts authority for tests with an in-memory SQLite database made of two tables and
 * two views. raw_contacts holds ids and photo uris and rows holds the data rows; the contacts and
 * data views derive the display name, lookup key and has_phone_number from these on every read.
 * add writes through the provider's own insert, so SQLite assigns the ids. query maps each URI
 * path to a table plus an extra clause that is ANDed with the caller's selection, and openFile
 * serves photos from a map that add fills. install must run before the code under test queries the
 * contacts authority.
 */
package com.fentaza.chiami.ui

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import org.robolectric.Robolectric
import java.io.File

/**
 * The phone's contacts app, played for the tests: contacts and their data rows (name, numbers,
 * e-mail, messaging apps' rows) in an in-memory database that answers the app's own selections,
 * takes new contacts, and gives out contact photos. Each raw contact is its own contact, with the
 * lookup key "lk<id>".
 */
class TestContacts : ContentProvider() {
    /**
     * Set in onCreate; any use before the provider is created throws.
     */
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // An in-memory database that lives only as long as this provider, so each install starts
        // empty.
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, photo TEXT)")
        db.execSQL("CREATE TABLE rows (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)")
        // If a contact has no name row, display_name comes out null.
        val name = "(SELECT n.data1 FROM rows n WHERE n.raw_contact_id = raw_contacts._id AND n.mimetype = '${StructuredName.CONTENT_ITEM_TYPE}')"
        // The join adds contact_id, so callers filtering data rows by contact find them.
        db.execSQL("CREATE VIEW data AS SELECT rows.*, contact_id, $name AS display_name FROM rows JOIN raw_contacts ON raw_contacts._id = raw_contact_id")
        // A contact with id 5 gets lookup 'lk5'; photo_uri and photo_thumb_uri share one value,
        // and has_phone_number is 1 or 0 from EXISTS.
        db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, 'lk' || contact_id AS lookup, $name AS display_name, photo AS photo_uri, " +
            "photo AS photo_thumb_uri, EXISTS (SELECT 1 FROM rows p WHERE p.raw_contact_id = raw_contacts._id AND p.mimetype = '${Phone.CONTENT_ITEM_TYPE}') " +
            "AS has_phone_number FROM raw_contacts")
        return true
    }

    /** Adds a contact with a mobile [phone] and the given (mimetype, data1) rows; its id. */
    fun add(name: String, phone: String? = null, vararg rows: Pair<String, String>, photo: File? = null): Long {
        // The raw-contact insert ignores the values passed in; parseId reads the new id from the
        // end of the returned Uri.
        val id = ContentUris.parseId(insert(ContactsContract.RawContacts.CONTENT_URI, ContentValues())!!)
        row(id, StructuredName.CONTENT_ITEM_TYPE, name)
        // data2 holds the phone type as text, which marks the number as mobile.
        if (phone != null) row(id, Phone.CONTENT_ITEM_TYPE, phone, Phone.TYPE_MOBILE.toString())
        rows.forEach { (mime, data) -> row(id, mime, data) }
        if (photo != null) {
            // Keyed by the raw id, which also serves as the contact id.
            photos[id] = photo
            // Storing the display-photo Uri makes the contacts view's photo_uri point back to
            // openFile.
            db.execSQL("UPDATE raw_contacts SET photo = ? WHERE _id = ?", arrayOf(photoUri(id).toString(), id))
        }
        return id
    }

    /**
     * Adds an e-mail row to an existing contact.
     */
    fun email(id: Long, address: String) = row(id, Email.CONTENT_ITEM_TYPE, address)

    /**
     * data2 stays null unless given, and data3 is never written.
     */
    private fun row(id: Long, mime: String, data1: String, data2: String? = null) {
        insert(ContactsContract.Data.CONTENT_URI, ContentValues().apply {
            put("raw_contact_id", id); put("mimetype", mime); put("data1", data1); put("data2", data2)
        })
    }

    private val photos = HashMap<Long, File>()
    /**
     * Yields contacts/<id>/display_photo; openFile reads the id from segment 1.
     */
    private fun photoUri(id: Long) = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), ContactsContract.Contacts.Photo.DISPLAY_PHOTO)

    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? {
        val path = uri.pathSegments
        // For example, contacts/lookup/lk5 becomes lookup = 'lk5' and contacts/7 becomes _id = 7;
        // a non-numeric id throws in toLong, and an unknown path returns a null cursor.
        val (table, where) = when {
            path == listOf("contacts") -> "contacts" to null
            path[0] == "contacts" && path.getOrNull(1) == "lookup" -> "contacts" to "lookup = '${path[2]}'"
            path[0] == "contacts" -> "contacts" to "_id = ${path[1].toLong()}"
            path[0] == "raw_contacts" -> "raw_contacts" to "_id = ${path[1].toLong()}"
            path == listOf("data") -> "data" to null
            path == listOf("data", "phones") -> "data" to "mimetype = '${Phone.CONTENT_ITEM_TYPE}'"
            path == listOf("data", "emails") -> "data" to "mimetype = '${Email.CONTENT_ITEM_TYPE}'"
            else -> return null
        }
        // _id = 7 with a selection of display_name = ? gives "_id = 7 AND (display_name = ?)";
        // with neither part the selection becomes null.
        val selection = listOfNotNull(where, s?.let { "($it)" }).joinToString(" AND ").ifEmpty { null }
        // Sort orders written with COLLATE LOCALIZED run here as case-insensitive NOCASE sorts.
        return db.query(table, p, selection, a, null, null, o?.replace("LOCALIZED", "NOCASE"))
    }

    /**
     * raw_contacts creates a contact; every other path inserts a data row.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = when (uri.pathSegments[0]) {
        "raw_contacts" -> {
            // Naming contact_id as the null-column hack lets an empty ContentValues insert a row.
            val id = db.insert("raw_contacts", "contact_id", ContentValues())
            // Gives each raw contact a contact id equal to its own id, so every raw contact is its
            // own contact.
            db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", arrayOf(id))
            ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id)
        }
        else -> ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, db.insert("rows", null, values))
    }

    /**
     * Segment 1 is the contact id; an id without a photo returns null, and the file is opened
     * read-only whatever mode is asked for.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? =
        photos[uri.pathSegments[1].toLong()]?.let { ParcelFileDescriptor.open(it, ParcelFileDescriptor.MODE_READ_ONLY) }

    /**
     * No MIME types are reported, and delete and update change nothing, returning 0 rows.
     */
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

    companion object {
        /** Puts a fresh contacts app with no contacts on the phone. */
        fun install(): TestContacts = Robolectric.setupContentProvider(TestContacts::class.java, ContactsContract.AUTHORITY)
    }
}
