package com.fentaza.chiami.ui

import android.app.DatePickerDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.fentaza.chiami.R
import app.core.MediaPickRequest
import app.core.OwnerInfoStore
import app.databinding.OwnerInfoEditBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder as AlertDialogBuilder
import app.core2.EdgeToEdgeHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.lock.LockScreenCard
import org.json.JSONArray
import org.json.JSONObject
import app.contacts.EmergencyContact
import app.contacts.OwnerInfo
import app.contacts.PhotoImporter
import app.contacts.setOwnerName
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/** Edits the owner's data: name, a photo kept in private storage, date of birth, address, own
 * phone, three emergency contacts, and first-aid facts. Saving writes the whole record to
 * SharedPreferences as JSON. */
class OwnerInfoEditActivity : BaseActivity() {

    companion object {
        private const val STATE_PHOTO = "photo"
        private const val STATE_DOB = "dob"
        private const val STATE_SLOT = "slot"
        private const val CAPTURE_DIR = "camera"
        private const val CAPTURE_FILE = "owner_capture.jpg"
        private const val TAG = "Chiami/OwnerEdit"

        // Handlers the Java dispatchers call; each runs the screen's own code for the action.
        @JvmStatic fun onLeaveClicked(a: OwnerInfoEditActivity, view: View) = a.leave()
        @JvmStatic fun onTakePhotoClicked(a: OwnerInfoEditActivity, view: View) = a.takePhoto()
        @JvmStatic fun onChoosePhotoClicked(a: OwnerInfoEditActivity, view: View) = a.choosePhoto()
        @JvmStatic fun onClearPhotoClicked(a: OwnerInfoEditActivity, view: View) = a.clearPhoto()
        @JvmStatic fun onChooseDobClicked(a: OwnerInfoEditActivity, view: View) = a.chooseDob()
        @JvmStatic fun onClearDobClicked(a: OwnerInfoEditActivity, view: View) = a.clearDob()
        @JvmStatic fun onSaveClicked(a: OwnerInfoEditActivity, view: View) = a.save()
        @JvmStatic fun onCameraResult(a: OwnerInfoEditActivity, saved: Boolean) = a.onCameraResult(saved)
        @JvmStatic fun onGalleryResult(a: OwnerInfoEditActivity, uri: Uri?) = a.onGalleryResult(uri)
        @JvmStatic fun onPickNumberResult(a: OwnerInfoEditActivity, result: ActivityResult) = a.onPickNumberResult(result)
        @JvmStatic fun onLeaveConfirmed(a: OwnerInfoEditActivity, dialog: DialogInterface, which: Int) = a.onLeaveConfirmed()
        @JvmStatic fun onFinishRequested(a: OwnerInfoEditActivity, changed: Boolean): Any = a.finish()
        /** The enhancement offer's "another photo": picks a new photo to import. */
        @JvmStatic fun startImport(a: OwnerInfoEditActivity): Any = a.startImport()
    }

    private lateinit var binding: OwnerInfoEditBinding

    private lateinit var contactNames: List<EditText>
    private lateinit var contactPhones: List<EditText>

    /** The record as last loaded or saved — compared against the form when leaving. */
    private lateinit var original: OwnerInfo

    /** Photo file currently under consideration — the kept file once saved, the unsaved capture
     * before that. Empty when no photo is set. */
    private var photoPath: String = ""
    private var dob: String = ""

    /** Which contact slot the system contacts picker is filling. */
    private var pickingSlot = 0

    /** Set when the user asked for "another photo" from the enhancement offer, so the resulting
     * import does not reopen the offer — the loop is one round. Reset after that import. */
    private var bringingEnhanced = false

    private val camera = registerForActivityResult(ActivityResultContracts.TakePicture()) { saved -> onCameraResult(saved) }
    private fun onCameraResult(saved: Boolean) {
        val file = captureFile()
        // Only a capture that the camera reported saved and that has bytes is imported. Anything
        // else is deleted, so a cancelled capture leaves nothing in the cache.
        if (saved && file.exists() && file.length() > 0) importPhoto(Uri.fromFile(file), file) else file.delete()
    }

    /** Imports a picked photo; a cancelled pick also ends an "another photo" round. */
    private val gallery = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri -> onGalleryResult(uri) }
    private fun onGalleryResult(uri: Uri?) {
        if (uri != null) importPhoto(uri, null) else bringingEnhanced = false
    }

    private val pickNumber = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onPickNumberResult(result) }
    private fun onPickNumberResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) result.data?.data?.let { readPickedNumber(it, pickingSlot) }
    }

    private fun captureFile(): File = File(File(cacheDir, CAPTURE_DIR), CAPTURE_FILE)

    /** Captures a photo with the camera app into app-private cache, from which [importPhoto]
     * imports it like a picked file and deletes it afterwards. */
    private fun takePhoto() {
        val file = captureFile()
        file.parentFile?.mkdirs()
        // A capture left from an earlier attempt is removed first, so a failed capture cannot pass
        // the exists-and-non-empty check in the camera callback.
        file.delete()
        try {
            val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
            camera.launch(uri)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, R.string.camera_failed, Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            Log.w(TAG, "Could not start the camera", e)
            Toast.makeText(this, R.string.camera_failed, Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = OwnerInfoEditBinding.inflate(layoutInflater)
        setContentView(binding.root)
        EdgeToEdgeHelper.applyInsets(binding.topBar, true, false, true)
        EdgeToEdgeHelper.applyInsets(binding.formScroll, false, false, true)
        EdgeToEdgeHelper.applyEdgeInsets(binding.bottomBar, false, true, true, true)

        contactNames = listOf(binding.contact1NameInput, binding.contact2NameInput, binding.contact3NameInput)
        contactPhones = listOf(binding.contact1PhoneInput, binding.contact2PhoneInput, binding.contact3PhoneInput)
        listOf(binding.contact1Label, binding.contact2Label, binding.contact3Label)
            .forEachIndexed { i, row -> row.text = getString(R.string.owner_field_contact_n, i + 1) }
        listOf(binding.pickContact1Button, binding.pickContact2Button, binding.pickContact3Button)
            .forEachIndexed { i, button -> button.setOnClickListener { pickContact(i) } }

        // Loaded even on recreation, since hasChanges and discardUnsavedPhoto compare against it.
        original = OwnerInfoStore.loadOwnerInfo(this)
        if (savedInstanceState == null) {
            fillForm(original)
            photoPath = original.photoPath
            dob = original.dateOfBirth
        } else {
            // On recreation the form fields are not refilled, because the EditTexts restore their
            // own text. Only state kept outside the views comes from the bundle.
            photoPath = savedInstanceState.getString(STATE_PHOTO, original.photoPath)
            dob = savedInstanceState.getString(STATE_DOB, original.dateOfBirth)
            // The slot must survive recreation, because the contacts picker result can arrive
            // after the activity was rebuilt.
            pickingSlot = savedInstanceState.getInt(STATE_SLOT, 0)
        }
        binding.lockScreenSwitch.isChecked = OwnerInfoStore.isLockScreenConfigured(this)
        showPhoto()
        showDob()

        binding.backButton.setOnClickListener { leave() }
        // On devices without any camera, the take-photo button is hidden rather than failing at
        // launch.
        binding.takePhotoButton.visibility =
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) View.VISIBLE else View.GONE
        binding.takePhotoButton.setOnClickListener { takePhoto() }
        binding.choosePhotoButton.setOnClickListener { choosePhoto() }
        binding.removePhotoButton.setOnClickListener { clearPhoto() }
        binding.dobButton.setOnClickListener { chooseDob() }
        binding.clearDobButton.setOnClickListener { clearDob() }
        binding.saveButton.setOnClickListener { save() }
        // The system back action goes through the same unsaved-changes check as the back button.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = leave()
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(STATE_PHOTO, photoPath)
        outState.putString(STATE_DOB, dob)
        outState.putInt(STATE_SLOT, pickingSlot)
    }

    private fun fillForm(info: OwnerInfo) {
        binding.ownerNameInput.setText(info.name)
        binding.ownerAddressInput.setText(info.address)
        binding.ownerPhoneInput.setText(info.ownPhone)
        // getOrNull handles records with fewer than three contacts by leaving the remaining slots
        // blank.
        contactNames.forEachIndexed { i, field -> field.setText(info.contacts.getOrNull(i)?.name ?: "") }
        contactPhones.forEachIndexed { i, field -> field.setText(info.contacts.getOrNull(i)?.phone ?: "") }
        binding.ownerBloodInput.setText(info.bloodType)
        binding.ownerAllergiesInput.setText(info.allergies)
        binding.ownerMedicinesInput.setText(info.medicines)
        binding.ownerConditionsInput.setText(info.conditions)
        binding.ownerDoctorNameInput.setText(info.doctorName)
        binding.ownerDoctorPhoneInput.setText(info.doctorPhone)
        binding.ownerLanguageInput.setText(info.language)
        binding.ownerNotesInput.setText(info.notes)
    }

    private fun readForm(): OwnerInfo = OwnerInfo(
        name = readValue(binding.ownerNameInput),
        photoPath = photoPath,
        dateOfBirth = dob,
        address = readValue(binding.ownerAddressInput),
        ownPhone = readValue(binding.ownerPhoneInput),
        contacts = contactNames.indices.map { i ->
            EmergencyContact(name = readValue(contactNames[i]), phone = readValue(contactPhones[i]))
        },
        bloodType = readValue(binding.ownerBloodInput),
        allergies = readValue(binding.ownerAllergiesInput),
        medicines = readValue(binding.ownerMedicinesInput),
        conditions = readValue(binding.ownerConditionsInput),
        doctorName = readValue(binding.ownerDoctorNameInput),
        doctorPhone = readValue(binding.ownerDoctorPhoneInput),
        language = readValue(binding.ownerLanguageInput),
        notes = readValue(binding.ownerNotesInput)
    )

    /**
     * Values are trimmed, and a null text becomes an empty string.
     */
    private fun readValue(field: EditText): String = field.text?.toString()?.trim().orEmpty()

    /** Normalised copy of a record, for comparison. */
    private fun normalized(info: OwnerInfo): OwnerInfo = info.copy(contacts = info.nonEmptyContacts())

    /** Whether the form differs from the saved record, or the lock-screen setting was toggled —
     * the toggle lives outside [readForm] and must count as a change too. */
    private fun hasChanges(): Boolean {
        val prefs = applicationContext.getSharedPreferences("chiami_owner", MODE_PRIVATE)
        // The switch counts as toggled when it differs from both stored flags being true. This
        // comparison does not call isLockScreenConfigured.
        val lockToggled = binding.lockScreenSwitch.isChecked != (prefs.getBoolean("lock_screen_offered", false)
            && prefs.getBoolean("lock_screen_enabled", false))
        // Both sides pass through normalized, so contacts are compared via nonEmptyContacts rather
        // than as the three raw slots.
        return normalized(readForm()) != normalized(original) || lockToggled
    }

    private fun choosePhoto() {
        try {
            gallery.launch(MediaPickRequest.build())
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, R.string.picker_unavailable, Toast.LENGTH_LONG).show()
        }
    }

    /** Deletes an imported-but-unsaved photo file so cancelling doesn't leave orphans behind. */
    private fun discardUnsavedPhoto() {
        // The photo of the loaded or saved record is never deleted here. Only a file that differs
        // from it counts as unsaved, and an empty path is skipped.
        if (photoPath.isNotEmpty() && photoPath != original.photoPath) {
            try {
                File(photoPath).delete()
            } catch (e: Exception) {
                Log.w("Chiami/PhotoStore", "Could not delete photo", e)
            }
        }
    }

    private fun clearPhoto() {
        discardUnsavedPhoto()
        photoPath = ""
        showPhoto()
    }

    private fun showPhoto() {
        val view = binding.ownerPhoto
        // Any decode failure, including an OutOfMemoryError on a large file, falls back to the
        // placeholder, and the remove button is hidden.
        val bitmap: Bitmap? = if (photoPath.isNotEmpty() && File(photoPath).exists()) {
            try {
                BitmapFactory.decodeFile(photoPath)
            } catch (e: Throwable) {
                null
            }
        } else {
            null
        }
        if (bitmap != null) {
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            view.setImageBitmap(bitmap)
            binding.removePhotoButton.visibility = View.VISIBLE
        } else {
            view.scaleType = ImageView.ScaleType.FIT_CENTER
            view.setImageResource(R.drawable.ic_owner_placeholder)
            binding.removePhotoButton.visibility = View.GONE
        }
    }

    /**
     * Imports the photo into app-private storage off the main thread and shows it; a photo that
     * cannot be imported is reported instead.
     */
    private fun importPhoto(source: Uri, tempFile: File?) {
        lifecycleScope.launch {
            // tempFile, when the photo came from the camera, is deleted whatever the outcome.
            val importedPath = withContext(Dispatchers.IO) { PhotoImporter.importInto(this@OwnerInfoEditActivity, source, 0L) }
            // The camera capture is deleted whether or not the import succeeded.
            tempFile?.delete()
            val stored = importedPath?.let { withContext(Dispatchers.IO) { keepPhoto(it) } }
            if (stored == null) {
                Toast.makeText(this@OwnerInfoEditActivity, R.string.photo_import_failed, Toast.LENGTH_LONG).show()
                return@launch
            }
            // The previous unsaved photo is dropped before the new path is taken, so at most one
            // unsaved file exists at a time.
            discardUnsavedPhoto()
            photoPath = stored
            showPhoto()
            // A photo brought from the enhancement offer is not offered enhancement again.
            if (bringingEnhanced) {
                bringingEnhanced = false
            } else {
                PhotoEnhancer.offer(this@OwnerInfoEditActivity, stored) { startImport() }
            }
        }
    }

    private fun startImport() {
        // The flag is set before the picker opens, so the import triggered by this
        // pick skips the offer.
        bringingEnhanced = true
        gallery.launch(MediaPickRequest.build())
    }

    /** Moves an imported photo into private storage under a fresh name; null when it is missing
     * or cannot be kept. */
    private fun keepPhoto(importedPath: String): String? {
        val temp = File(importedPath)
        if (!temp.exists()) return null
        val dir = File(applicationContext.filesDir, "owner").apply { if (!exists()) mkdirs() }
        // Each import gets a fresh timestamped name, so a new photo never overwrites the saved
        // one. The saved file stays intact until a save tidies the folder.
        val target = File(dir, "owner_${System.currentTimeMillis()}.jpg")
        return try {
            // renameTo can fail, for example across filesystems, so a copy followed by a delete is
            // the fallback. copyTo throws if the target already exists, and that exception is
            // caught below.
            if (!temp.renameTo(target)) {
                temp.copyTo(target)
                temp.delete()
            }
            target.absolutePath
        } catch (e: Exception) {
            Log.w("Chiami/OwnerInfo", "Could not keep owner photo", e)
            // On failure the imported temp file is removed too, so nothing is left behind.
            temp.delete()
            null
        }
    }

    /** With changes on screen, asks before discarding them; on an untouched form the screen
     * closes at once. */
    private fun leave() {
        if (!hasChanges()) {
            // Even with no detected changes, an unsaved photo file is still cleaned up before
            // closing.
            discardUnsavedPhoto()
            finish()
            return
        }
        AlertDialogBuilder(this)
            .setTitle(R.string.owner_discard_title)
            .setMessage(R.string.owner_discard_message)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.owner_discard_confirm) { _, _ -> onLeaveConfirmed() }
            .show()
    }

    private fun onLeaveConfirmed() {
        discardUnsavedPhoto()
        finish()
    }

    private fun pickContact(slot: Int) {
        pickingSlot = slot
        val intent = Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI)
        try {
            pickNumber.launch(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, R.string.picker_unavailable, Toast.LENGTH_LONG).show()
        }
    }

    /** Pulls the number (and where possible the name) out of a picked-contact URI; null on
     * any provider failure or an empty selection. The caller decides where the pick lands. */
    private fun queryPickedNumber(uri: Uri): EmergencyContact? {
        val cursor = try {
            contentResolver.query(
                uri,
                arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME),
                null, null, null
            )
        } catch (e: Exception) {
            Log.w(TAG, "Could not read picked number", e)
            return null
        } ?: return null
        return try {
            cursor.use {
                if (!it.moveToFirst()) return null
                val number = it.getString(0)?.trim().orEmpty()
                val name = it.getString(1)?.trim().orEmpty()
                if (number.isEmpty()) null else EmergencyContact(name, number)
            }
        } catch (e: Exception) {
            Log.w(TAG, "Could not read picked number", e)
            null
        }
    }

    /** Fills the active contact slot with the picked number, and with the contact's name when it
     * has one. The contacts provider is queried in the background. */
    private fun readPickedNumber(uri: Uri, slot: Int) {
        lifecycleScope.launch {
            val picked = withContext(Dispatchers.IO) { queryPickedNumber(uri) }
            if (picked == null) {
                Toast.makeText(this@OwnerInfoEditActivity, R.string.contacts_picker_failed, Toast.LENGTH_LONG).show()
                return@launch
            }
            // Clamped to the three existing slots, so an out-of-range slot, such as one restored
            // from the bundle, cannot index past the lists.
            val index = slot.coerceIn(0, 2)
            // A contact without a display name leaves whatever name was already typed in the slot.
            if (picked.name.isNotEmpty()) contactNames[index].setText(picked.name)
            contactPhones[index].setText(picked.phone)
        }
    }

    /** Opens the standard date picker, pre-seeded with the current date of birth. */
    private fun chooseDob() {
        // A blank or unparsable stored date is treated as unset, and the picker then opens at
        // 1950-01-01.
        val current = if (dob.isBlank()) null else runCatching { LocalDate.parse(dob) }.getOrNull()
        val start = current ?: LocalDate.of(1950, 1, 1)
        DatePickerDialog(this, { _, year, month, day ->
            dob = LocalDate.of(year, month + 1, day).toString()
            showDob()
        }, start.year, start.monthValue - 1, start.dayOfMonth).apply {
            datePicker.maxDate = System.currentTimeMillis() // A date of birth, so never in the future.
        }.show()
    }

    private fun clearDob() {
        dob = ""
        showDob()
    }

    private fun showDob() {
        val date = if (dob.isBlank()) null else runCatching { LocalDate.parse(dob) }.getOrNull()
        // A stored date that fails to parse shows as unset, just like an empty one.
        val text = date?.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)).orEmpty()
        binding.dobButton.text = text.ifEmpty { getString(R.string.owner_dob_choose) }
        binding.clearDobButton.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun save() {
        val info = readForm()
        // This is read before this save changes any lock-screen preference, so the branches below
        // compare the earlier state with the switch.
        val hadLockScreen = OwnerInfoStore.isLockScreenConfigured(this)
        val lockNow = binding.lockScreenSwitch.isChecked
        // The owner name is stored through setOwnerName, separately from the JSON record below.
        setOwnerName(this, info.name)
        val contacts = JSONArray()
        // readForm always yields three contacts, blank ones included. The cap keeps the stored
        // array at three at most.
        for (contact in info.contacts.take(3)) {
            contacts.put(JSONObject().put("name", contact.name.trim()).put("phone", contact.phone.trim()))
        }
        val json = JSONObject()
            .put("photo", info.photoPath)
            .put("dob", info.dateOfBirth.trim())
            .put("address", info.address.trim())
            .put("own_phone", info.ownPhone.trim())
            .put("contacts", contacts)
            .put("blood", info.bloodType.trim())
            .put("allergies", info.allergies.trim())
            .put("medicines", info.medicines.trim())
            .put("conditions", info.conditions.trim())
            .put("doctor_name", info.doctorName.trim())
            .put("doctor_phone", info.doctorPhone.trim())
            .put("language", info.language.trim())
            .put("notes", info.notes.trim())
        val prefs = applicationContext.getSharedPreferences("chiami_owner", MODE_PRIVATE)
        // apply() writes asynchronously, and the screen may finish right after this.
        prefs.edit().putString("info_json", json.toString()).apply()
        // Removes every stored owner photo except the one just saved.
        try {
            val dir = File(applicationContext.filesDir, "owner")
            if (!dir.exists()) dir.mkdirs()
            // Every other file in the folder is deleted, including the previously saved photo.
            // When no photo is set, the folder is emptied.
            dir.listFiles()?.forEach { file ->
                if (file.absolutePath != info.photoPath) file.delete()
            }
        } catch (e: Exception) {
            Log.w("Chiami/OwnerInfo", "Could not tidy owner photos", e)
        }
        // Updating original means the photo just saved no longer counts as unsaved in
        // discardUnsavedPhoto.
        original = info
        setResult(RESULT_OK)
        Toast.makeText(this, R.string.owner_saved, Toast.LENGTH_SHORT).show()
        // The record counts as filled only when the lock-screen card would show at least one line.
        val filled = LockScreenCard.buildLines(this, info).isNotEmpty()
        when {
            // The first filled record offers the display once; later saves offer only when the
            // caregiver turned the toggle on and nothing is configured yet.
            (!prefs.getBoolean("lock_screen_offered", false) && filled)
                || (lockNow && !hadLockScreen && filled) -> LockScreenOffer.show(this) { _ -> finish() }
            // Turning the switch off disables the display and marks it as already offered.
            !lockNow && hadLockScreen -> {
                prefs.edit()
                    .putBoolean("lock_screen_enabled", false)
                    .putBoolean("lock_screen_offered", true)
                    .apply()
                val context = applicationContext
                // The stop call runs off the main thread. applicationContext is captured so the
                // thread does not hold the finishing activity.
                Thread { LockScreenKeepAlive.stop(context) }.start()
                finish()
            }
            // An already configured display is refreshed while it stays offered and enabled.
            hadLockScreen -> {
                val context = applicationContext
                if (prefs.getBoolean("lock_screen_offered", false) && prefs.getBoolean("lock_screen_enabled", false)) {
                    // The display is restarted only while both preference flags are still true.
                    Thread { LockScreenKeepAlive.start(context) }.start()
                }
                finish()
            }
            else -> finish()
        }
    }
}
