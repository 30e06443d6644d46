/*
 * Walks the user through adding a person to the speed dial or replacing a face's photo. The steps
 * are an optional PIN check, then a choice between an address-book contact, a typed-in new contact
 * or an existing face, then a photo step (camera, gallery, contact photo, removal or none), and
 * finally a write to FaceStore. The person in progress is kept as a Pending record in a private
 * SharedPreferences file. That record is saved before each photo dialog and cleared on cancel, on
 * commit and on a fresh start, so activity-result callbacks reload it instead of relying on
 * fields. Result launchers are registered as properties during construction, so a FaceFlow has to
 * be created before its activity is started. Blocking work (the contact query, contact creation
 * and photo import) runs on Dispatchers.IO inside the activity's lifecycleScope, and the dialogs
 * that follow run on the main thread.
 */
package com.fentaza.chiami.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract
import android.text.InputType
import android.util.Log
import android.util.TypedValue
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import app.contacts.AppMode
import app.contacts.createContact
import app.contacts.Face
import app.contacts.Mode
import app.contacts.PhotoImporter
import app.contacts.getAppMode
import app.contacts.hasPin
import app.contacts.isCaregiverMode
import app.core.FaceStore
import app.core.MediaPickRequest
import com.fentaza.chiami.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Adds a person to the speed dial, or changes the photo of one already on it.
 *
 * The person being worked on is parked in SharedPreferences, so the camera and gallery
 * results can carry on with them even when the activity was recreated in between.
 */
class FaceFlow(
    private val activity: AppCompatActivity,
    private val openPersonAfter: Boolean = true,
    private val onChanged: () -> Unit,
) {
    /**
     * Looked up on every access through the application context, so the stored person does not
     * depend on which activity instance is alive.
     */
    private val prefs: SharedPreferences
        get() = activity.applicationContext.getSharedPreferences(PENDING_PREFS, Context.MODE_PRIVATE)

    /**
     * lookupKey may be null. hasSystemPhoto controls whether the contact-photo option is offered.
     * isNew means the contact was not on the speed dial when the record was built.
     */
    data class Pending(
        val contactId: Long,
        val lookupKey: String?,
        val name: String,
        val hasSystemPhoto: Boolean,
        val isNew: Boolean,
    )

    /**
     * Returns null when no person is parked. A cleared file yields -1 and a null name, so any
     * camera or gallery result that arrives after a cancel or commit is ignored. A missing isNew
     * flag reads as true.
     */
    private fun loadPending(): Pending? {
        val p = prefs
        val id = p.getLong(K_ID, -1L)
        val name = p.getString(K_NAME, null)
        if (id <= 0L || name.isNullOrEmpty()) return null
        return Pending(
            contactId = id,
            lookupKey = p.getString(K_LOOKUP, null),
            name = name,
            hasSystemPhoto = p.getBoolean(K_HAS_SYSTEM_PHOTO, false),
            isNew = p.getBoolean(K_IS_NEW, true),
        )
    }

    /**
     * apply() writes to disk in the background, but the values are visible at once to later reads
     * in the same process, which is what the callbacks rely on. A null lookupKey removes that key,
     * so it reads back as null.
     */
    private fun savePending(pending: Pending) {
        prefs.edit()
            .putLong(K_ID, pending.contactId)
            .putString(K_LOOKUP, pending.lookupKey)
            .putString(K_NAME, pending.name)
            .putBoolean(K_HAS_SYSTEM_PHOTO, pending.hasSystemPhoto)
            .putBoolean(K_IS_NEW, pending.isNew)
            .apply()
    }

    /**
     * Empties the whole pending file, not just the keys this class writes.
     */
    private fun clearPending() {
        prefs.edit().clear().apply()
    }

    private val readThenPick = activity.registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> onReadPermissionResult(granted) }
    /**
     * The picker opens even when READ_CONTACTS is refused; a refusal only adds a warning toast
     * first.
     */
    private fun onReadPermissionResult(granted: Boolean) {
        if (!granted) Toast.makeText(activity, R.string.add_permission_denied, Toast.LENGTH_LONG).show()
        pickContact()
    }

    /** Only the write permission decides whether the new-person form can be shown. */
    private val writeThenForm = activity.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { results -> onWritePermissionResult(results) }
    /**
     * The request covers both contact permissions, but only WRITE_CONTACTS is checked here. The
     * live permission state is checked too, so a grant that is already held still counts if the
     * result map lacks the entry.
     */
    private fun onWritePermissionResult(results: Map<String, Boolean>) {
        if (results[android.Manifest.permission.WRITE_CONTACTS] != true &&
            !hasPermission(android.Manifest.permission.WRITE_CONTACTS)
        ) {
            Toast.makeText(activity, R.string.add_contact_permissions, Toast.LENGTH_LONG).show()
            return
        }
        newPersonForm("", "")
    }

    /** The add choice is only shown once the PIN has been verified. */
    private val pinLauncher = activity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> handlePinResult(result) }
    /**
     * Any result other than RESULT_OK ends the flow with no message.
     */
    private fun handlePinResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) showAddChoice()
    }

    private val contactLauncher = activity.registerForActivityResult(
        ActivityResultContracts.PickContact()
    ) { uri -> onContactPickerResult(uri) }
    /**
     * A null uri means the picker was closed without a choice, so nothing more happens.
     */
    private fun onContactPickerResult(uri: Uri?) { if (uri != null) onContactPicked(uri) }

    private val galleryLauncher = activity.registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri -> onGalleryResult(uri) }
    /**
     * Nothing is done if the pending person was already cleared.
     */
    private fun onGalleryResult(uri: Uri?) {
        val pending = loadPending() ?: return
        if (uri == null) {
            // A cancelled pick goes back to the photo choice.
            if (bringingEnhanced) { bringingEnhanced = false; clearPending() }
            else askForPhoto(pending)
            return
        }
        importAndSave(pending, uri, tempFile = null)
    }

    /** The camera writes into [captureFile]; an empty or missing file counts as cancelled. */
    private val cameraLauncher = activity.registerForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { saved -> onCameraResult(saved) }
    /**
     * The capture path is rebuilt from captureFile() rather than kept in a field, so this works
     * after the activity is recreated. A failed or empty capture deletes the leftover file and
     * reopens the photo choice.
     */
    private fun onCameraResult(saved: Boolean) {
        val pending = loadPending() ?: return
        val file = captureFile()
        if (!saved || !file.exists() || file.length() == 0L) {
            file.delete()
            askForPhoto(pending)
            return
        }
        importAndSave(pending, Uri.fromFile(file), tempFile = file)
    }

    /**
     * When set, a cancelled gallery pick ends the flow instead of reopening the photo choice.
     * commit() resets it.
     */
    private var bringingEnhanced = false

    /**
     * Starts adding somebody.
     *
     * @param useActiveMode whether to ask for the PIN first, when one is set and the
     *   current mode calls for it.
     */
    fun startAdd(useActiveMode: Boolean) {
        // Clears any person left over from an earlier flow that was abandoned partway, so a late
        // callback cannot pick it up.
        clearPending()
        val kidWantsSecurity = getAppMode(activity) == AppMode.KIDS
        // Example: in kids mode with a PIN set, startAdd(true) asks for the PIN, while
        // startAdd(false) goes straight to the choice. Without a PIN there is never a prompt.
        if (useActiveMode && hasPin(activity) && (isCaregiverMode(activity) || kidWantsSecurity)) {
            pinLauncher.launch(PinActivity.verifyPinIntent(activity))
            return
        }
        showAddChoice()
    }

    /** Swaps the photo on a face that already exists. */
    fun startChangePhoto(face: Face) {
        // hasSystemPhoto is set to true so the contact-photo option is offered without querying
        // the contact, and isNew is false so the photo dialog's negative button only cancels.
        val pending = Pending(face.contactId, face.lookupKey, face.displayName, hasSystemPhoto = true, isNew = false)
        savePending(pending)
        askForPhoto(pending)
    }

    private fun showAddChoice() {
        // Showing a dialog on an activity that is finishing or destroyed would fail, so the step
        // is skipped.
        if (activity.isFinishing || activity.isDestroyed) return
        val faces = FaceStore.loadFaces(activity)
        val items = ArrayList<String>().apply {
            add(activity.getString(R.string.add_choice_existing))
            add(activity.getString(R.string.add_choice_new))
            // Only offered when there is somebody on the speed dial to pick.
            if (faces.isNotEmpty()) {
                add(activity.getString(R.string.add_choice_change))
            }
        }
        MaterialAlertDialogBuilder(activity).apply {
            setTitle(R.string.add_choice_title)
            // The indexes follow the list order: 0 is an existing contact, 1 is a new person, and
            // 2 (present only when faces is non-empty) reaches the else branch.
            setItems(items.toTypedArray()) { _, which ->
                when (which) {
                    0 -> if (hasPermission(android.Manifest.permission.READ_CONTACTS)) pickContact()
                         else readThenPick.launch(android.Manifest.permission.READ_CONTACTS)
                    1 -> {
                        // The form needs both permissions. If either is missing, both are
                        // requested, and onWritePermissionResult decides what happens next.
                        if (hasPermission(android.Manifest.permission.WRITE_CONTACTS) &&
                            hasPermission(android.Manifest.permission.READ_CONTACTS)
                        ) {
                            newPersonForm("", "")
                        } else {
                            writeThenForm.launch(arrayOf(
                                android.Manifest.permission.READ_CONTACTS,
                                android.Manifest.permission.WRITE_CONTACTS,
                            ))
                        }
                    }
                    else -> chooseExisting(faces)
                }
            }
            setNegativeButton(R.string.action_cancel, null)
        }.show()
    }

    /** Opens the call page of a face already on the speed dial. */
    private fun chooseExisting(faces: List<Face>) {
        MaterialAlertDialogBuilder(activity).apply {
            setTitle(R.string.add_change_title)
            // which indexes the faces list that was captured when this dialog was built.
            setItems(faces.map { it.displayName }.toTypedArray()) { _, which ->
                activity.startActivity(FaceMethodActivity.intentFor(activity, faces[which], Mode.CALL))
            }
            setNegativeButton(R.string.action_cancel, null)
        }.show()
    }

    private fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * PickContact takes no input, so null is passed. A device with no app to handle the pick
     * throws ActivityNotFoundException, which becomes a toast.
     */
    private fun pickContact() {
        try {
            contactLauncher.launch(null)
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "No contacts app to pick from", e)
            Toast.makeText(activity, R.string.add_no_contact_app, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Offers the ways to get a photo for [pending]. Cancelling drops the pending person;
     * for a new person the negative button commits them without a photo.
     */
    private fun askForPhoto(pending: Pending) {
        // The same guard as showAddChoice. The photo dialog can be reached from coroutines and
        // callbacks that resume after the activity begins to finish.
        if (activity.isFinishing || activity.isDestroyed) return

        // Each label is paired with its action, so the tapped index runs exactly the action shown,
        // whatever options are left out.
        val options = ArrayList<Pair<String, () -> Unit>>()

        // The camera is only offered on devices that have one.
        if (activity.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            options.add(activity.getString(R.string.add_photo_camera) to { takePhoto() })
        }
        options.add(activity.getString(R.string.add_photo_gallery) to { onGalleryPhotoClicked() })
        if (pending.hasSystemPhoto) {
            options.add(activity.getString(R.string.add_photo_contact) to { useContactPhoto(pending) })
        }
        // Removing the photo is only offered for a face that already has one.
        val existing = FaceStore.loadFaces(activity).find { it.contactId == pending.contactId }
        // A null photo path with savePhoto = true makes commit() clear the stored photo, and the
        // face itself stays on the speed dial.
        if (!pending.isNew && !existing?.photoPath.isNullOrEmpty()) {
            options.add(activity.getString(R.string.add_photo_remove) to { commit(pending, null, savePhoto = true) })
        }

        val dialog = MaterialAlertDialogBuilder(activity).apply {
            setTitle(activity.getString(R.string.add_photo_title, pending.name))
            // Choosing an item dismisses the dialog rather than cancelling it, so the cancel
            // listener does not run and the pending person survives into the camera or gallery
            // callback.
            setItems(options.map { it.first }.toTypedArray()) { _, which -> options[which].second() }
            // Back-press cancels the dialog and drops the person. Outside taps are turned off
            // below, so only back or a button ends the dialog.
            setOnCancelListener { clearPending() }
            if (pending.isNew) {
                // savePhoto = false with a null path appends a new face with no photo, or leaves
                // an existing face's photo unchanged.
                setNegativeButton(R.string.add_photo_cancel) { _, _ -> commit(pending, null, savePhoto = false) }
            } else {
                setNegativeButton(R.string.action_cancel) { _, _ -> clearPending() }
            }
        }.create()

        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    private fun onGalleryPhotoClicked() {
        try {
            // Reuses the no-contact-app message when no media picker can be started.
            galleryLauncher.launch(MediaPickRequest.build())
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, R.string.add_no_contact_app, Toast.LENGTH_LONG).show()
        }
    }

    private fun takePhoto() {
        val file = captureFile()
        // The capture directory may not exist yet in a fresh cache.
        file.parentFile?.mkdirs()
        // A file left over from an earlier capture is removed, so onCameraResult can only see what
        // this capture wrote.
        file.delete()
        try {
            // The authority is the package name plus ".fileprovider", which has to match the app's
            // declared FileProvider. A path the provider does not cover throws, and the generic
            // catch below turns that into the failure toast.
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
            cameraLauncher.launch(uri)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, R.string.add_photo_camera_failed, Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            Log.w(TAG, "Could not start the camera", e)
            Toast.makeText(activity, R.string.add_photo_camera_failed, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Reads the contact picked from the address book. A contact without a name is
     * refused. A contact already on the speed dial goes on to the photo step as well.
     */
    private fun onContactPicked(uri: Uri) {
        // The query runs on IO, and the rest resumes on the main thread for the toasts and
        // dialogs.
        activity.lifecycleScope.launch {
            val pending = withContext(Dispatchers.IO) { readContact(activity, uri) }
            if (pending == null) {
                Toast.makeText(activity, R.string.add_contact_no_name, Toast.LENGTH_LONG).show()
                return@launch
            }

            // isNew is decided against the current speed dial. A contact that is already listed
            // still goes to the photo step, and commit() then updates its existing entry in place.
            val isNew = FaceStore.loadFaces(activity).none { it.contactId == pending.contactId }
            var toStore = pending.copy(isNew = isNew)
            if (!isNew) {
                Toast.makeText(activity, activity.getString(R.string.add_contact_already, pending.name),
                    Toast.LENGTH_LONG).show()
            }
            savePending(toStore)
            askForPhoto(toStore)
        }
    }

    /** Blocking provider query; called on the IO dispatcher. */
    internal fun readContact(context: Context, uri: Uri): Pending? = try {
        context.contentResolver.query(
            uri,
            arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI),
            null, null, null
        )?.use { cursor ->
            if (!cursor.moveToFirst()) return@use null
            val id = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID))
            val name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME))?.trim().orEmpty()
            if (id <= 0L || name.isEmpty()) return@use null
            Pending(
                contactId = id,
                lookupKey = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY)),
                name = name,
                hasSystemPhoto = !cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_URI)).isNullOrEmpty(),
                isNew = true,
            )
        }
    } catch (e: Exception) {
        Log.w(TAG, "Could not read picked contact", e)
        null
    }

    /**
     * Asks for the name and number of a new person. Called again with what was typed
     * when either is missing.
     */
    private fun newPersonForm(initialName: String, initialNumber: String) {
        // Also called again after a failed save or validation, with the values that were typed, so
        // nothing is lost.
        if (activity.isFinishing || activity.isDestroyed) return
        val context = activity
        val density = context.resources.displayMetrics.density

        val nameField = EditText(context).apply {
            hint = context.getString(R.string.add_new_name_hint)
            setText(initialName)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or
                InputType.TYPE_TEXT_FLAG_CAP_WORDS
        }
        val numberField = EditText(context).apply {
            hint = context.getString(R.string.add_new_number_hint)
            setText(initialNumber)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            inputType = InputType.TYPE_CLASS_PHONE
        }
        val holder = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Padding is given in dp and converted with the display density. At density 2.0 the
            // sides get 40 px and the top 16 px.
            setPadding((20 * density).toInt(), (8 * density).toInt(), (20 * density).toInt(), 0)
            addView(nameField)
            addView(numberField)
        }

        // A name is required, and the number needs at least three digits.
        MaterialAlertDialogBuilder(context).apply {
            setTitle(R.string.add_choice_new)
            setView(holder)
            // The positive button always closes the dialog, so a failed check opens a fresh form
            // instead of keeping this one.
            setPositiveButton(R.string.add_new_save) { _, _ -> onNewPersonConfirmed(nameField, numberField) }
            setNegativeButton(R.string.action_cancel, null)
        }.show()
        // Puts the cursor in the name field as the form opens.
        nameField.requestFocus()
    }

    private fun onNewPersonConfirmed(nameField: EditText, numberField: EditText) {
        val context = activity
        val name = nameField.text?.toString()?.trim().orEmpty()
        val number = numberField.text?.toString()?.trim().orEmpty()
        if (name.isEmpty()) {
            Toast.makeText(context, R.string.add_new_name_required, Toast.LENGTH_LONG).show()
            newPersonForm(name, number)
            return
        }
        // Only digits are counted, so formatting characters do not help. "+1 (2" has two digits
        // and is refused, while "112" passes.
        if (number.count { it.isDigit() } < 3) {
            Toast.makeText(context, R.string.add_new_number_required, Toast.LENGTH_LONG).show()
            newPersonForm(name, number)
            return
        }
        saveNewPerson(name, number)
    }

    /** Creates the contact on IO, then goes on to the photo step for it. */
    private fun saveNewPerson(name: String, number: String) {
        // Creation runs on IO. If it fails (null), the form comes back with the same name and
        // number.
        activity.lifecycleScope.launch {
            val created = withContext(Dispatchers.IO) { createContact(name, number, activity) }
            if (created == null) {
                Toast.makeText(activity, R.string.add_new_failed, Toast.LENGTH_LONG).show()
                newPersonForm(name, number)
                return@launch
            }
            // A freshly created contact has no photo to import, so hasSystemPhoto is false, and
            // the record stays new until commit() adds it.
            val pending = Pending(created.contactId, created.lookupKey, created.name, hasSystemPhoto = false, isNew = true)
            savePending(pending)
            askForPhoto(pending)
        }
    }

    /**
     * The path is the same for every capture, in a camera folder under cacheDir, so only one
     * capture can be in progress at a time.
     */
    private fun captureFile(): File = File(File(activity.cacheDir, CAPTURE_DIR), CAPTURE_FILE)

    /** Imports the full-size photo stored with the contact. */
    private fun useContactPhoto(pending: Pending) {
        activity.lifecycleScope.launch {
            // Builds the contact's display-photo URI from contactId, the full-size photo as the
            // doc comment says.
            val source = Uri.withAppendedPath(
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, pending.contactId),
                ContactsContract.Contacts.Photo.DISPLAY_PHOTO,
            )
            // On failure the photo choice reopens, and the person stays parked.
            val path = withContext(Dispatchers.IO) { PhotoImporter.importInto(activity, source, pending.contactId) }
            if (path == null) {
                Toast.makeText(activity, R.string.add_photo_contact_failed, Toast.LENGTH_LONG).show()
                askForPhoto(pending)
            } else {
                commit(pending, path, savePhoto = true)
            }
        }
    }

    private fun importAndSave(pending: Pending, uri: Uri, tempFile: File?) {
        activity.lifecycleScope.launch {
            val path = withContext(Dispatchers.IO) { PhotoImporter.importInto(activity, uri, pending.contactId) }
            // The camera's temporary file is deleted whether or not the import worked. Gallery
            // picks pass null, so nothing is deleted for them.
            tempFile?.delete()
            if (path == null) {
                Toast.makeText(activity, R.string.add_photo_failed, Toast.LENGTH_LONG).show()
                // Nothing was saved, so the photo choice comes back.
                askForPhoto(pending)
            } else {
                commit(pending, path, savePhoto = true)
            }
        }
    }

    /**
     * Writes the face to the speed dial: an existing face keeps its place and only gets
     * the photo changed (when [savePhoto] is set), a new one goes at the end.
     */
    private fun commit(pending: Pending, photoPath: String?, savePhoto: Boolean) {
        // Faces are matched by contactId. Example: with three faces and none matching, the new
        // face gets position 3. A match at index 1 with savePhoto false keeps its old photoPath.
        val faces = FaceStore.loadFaces(activity).toMutableList()
        val index = faces.indexOfFirst { it.contactId == pending.contactId }
        if (index >= 0) {
            val existing = faces[index]
            faces[index] = existing.copy(photoPath = if (savePhoto) photoPath else existing.photoPath)
        } else {
            faces.add(Face(pending.contactId, pending.lookupKey, pending.name, photoPath, position = faces.size))
        }
        FaceStore.saveFaces(activity, faces)

        // Having somebody on the speed dial counts as setup done.
        val settings = activity.applicationContext.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)
        settings.edit().putBoolean("setup_done", true).apply()

        // The person is cleared before any further UI, so a camera or gallery result that arrives
        // late finds nothing to act on.
        clearPending()
        bringingEnhanced = false
        // An index of 0 or more means an existing face was updated, so it gets the update message
        // instead of the added-by-name message.
        Toast.makeText(activity,
            if (index >= 0) activity.getString(R.string.add_done_renamed) else activity.getString(R.string.add_done, pending.name),
            Toast.LENGTH_SHORT).show()
        // Listeners are told about the change before the enhancement dialog and the call page
        // open.
        onChanged()
        // A face's new photo may be sent for enhancement; the photo shared back lands on this face.
        if (photoPath != null && !activity.isFinishing) MaterialAlertDialogBuilder(activity).setTitle(R.string.enhance_title)
            .setPositiveButton(R.string.ok) { _, _ -> PhotoEnhancer.improveFace(activity, pending.contactId, photoPath) }
            .setNegativeButton(R.string.btn_cancel, null).show()

        if (openPersonAfter) {
            // The face is read back from FaceStore so the call page gets the record as it was
            // saved.
            val created = FaceStore.loadFaces(activity).find { it.contactId == pending.contactId }
            if (created != null) {
                activity.startActivity(FaceMethodActivity.intentFor(activity, created, Mode.CALL))
            }
        }
    }

    /**
     * Each static wrapper forwards to one private step. The dismiss and dialog-click forwarders
     * both just clear the pending person.
     */
    companion object {
        // Handlers the Java dispatchers call; each runs the flow's own step.
        @JvmStatic fun onReadPermissionResult(f: FaceFlow, granted: Boolean) = f.onReadPermissionResult(granted)
        @JvmStatic fun onWritePermissionResult(f: FaceFlow, results: Map<String, Boolean>) = f.onWritePermissionResult(results)
        @JvmStatic fun onContactPickerResult(f: FaceFlow, uri: Uri?) = f.onContactPickerResult(uri)
        @JvmStatic fun onGalleryResult(f: FaceFlow, uri: Uri?) = f.onGalleryResult(uri)
        @JvmStatic fun onCameraResult(f: FaceFlow, saved: Boolean) = f.onCameraResult(saved)
        @JvmStatic fun handlePinResult(f: FaceFlow, result: ActivityResult) = f.handlePinResult(result)
        @JvmStatic fun onTakePhotoClicked(f: FaceFlow): Any = f.takePhoto()
        @JvmStatic fun onGalleryPhotoClicked(f: FaceFlow): Any = f.onGalleryPhotoClicked()
        @JvmStatic fun onPhotoDialogDismissed(f: FaceFlow, dialog: DialogInterface) = f.clearPending()
        @JvmStatic fun onDialogClick(f: FaceFlow, dialog: DialogInterface, which: Int) = f.clearPending()
        @JvmStatic fun onNewPersonConfirmed(nameField: EditText, numberField: EditText, f: FaceFlow, dialog: DialogInterface, which: Int) =
            f.onNewPersonConfirmed(nameField, numberField)

        /**
         * Log tag for the warnings logged in this class.
         */
        const val TAG = "Chiami/FaceFlow"

        /**
         * PENDING_PREFS names the private file that holds the parked person, and the K_ constants
         * are its keys.
         */
        const val PENDING_PREFS = "chiami_face_flow"
        const val K_ID = "id"
        const val K_LOOKUP = "lookup"
        const val K_NAME = "name"
        const val K_HAS_SYSTEM_PHOTO = "has_system_photo"
        const val K_IS_NEW = "is_new"

        /**
         * The folder under cacheDir and the file name that together make up the fixed camera
         * capture path.
         */
        const val CAPTURE_DIR = "camera"
        const val CAPTURE_FILE = "capture.jpg"
    }
}
