/*
 * Walks a first-run user through a chain of yes/no dialogs: the home role, the contacts
 * permission, the call permission, then notifications. Each handler in the companion either starts
 * a request or asks the next question. The click, dialog and result listener classes each carry a
 * kind number that selects which handler runs. Once contacts can be read, showContacts lists the
 * people, and a tap on one offers four actions that change the saved faces or the family group, or
 * pick a photo. photoFor holds the chosen contact from the moment the picker opens until
 * onUriPicked. finishSetup saves the done flag and closes the screen.
 */
package com.fentaza.chiami.ui

import android.Manifest
import android.app.role.RoleManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.contacts.AppHelpers
import app.contacts.Contact
import app.contacts.ContactsLoader
import app.contacts.Face
import app.contacts.FamilyMember
import app.contacts.getFamilyGroup
import app.contacts.saveFamilyGroup
import app.core.FaceStore
import app.lock.PhoneLauncher
import com.fentaza.chiami.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The first-run setup of the phone: Chiami as the home screen, the contacts (whose people are put on
 * the home screen, in the family or get a photo), calls and notifications, one question at a time.
 */
class SetupActivity : BaseActivity() {
    companion object {
        private const val TAG = "Chiami/Setup"

        /**
         * Start begins the chain of questions, Skip asks for confirmation before finishing, and
         * Done ends setup without asking.
         */
        @JvmStatic fun onStartClicked(a: SetupActivity, view: View) = a.ask(R.string.setup_home_question, 0)
        @JvmStatic fun onSkipClicked(a: SetupActivity, view: View) = a.ask(R.string.setup_skip_question, 3)
        @JvmStatic fun onDoneClicked(a: SetupActivity, view: View) = a.finishSetup()

        /** Home screen: yes asks Android for the home role; no goes on to the contacts. */
        @JvmStatic fun onFirstDialogClick(a: SetupActivity, dialog: DialogInterface, which: Int) {
            // Any answer other than yes skips the home role and goes straight to the contacts
            // question.
            if (which != DialogInterface.BUTTON_POSITIVE) return a.ask(R.string.setup_contacts_question, 1)
            try {
                val roles = a.getSystemService(RoleManager::class.java)
                // If no role service is returned, the home settings screen is opened instead;
                // either way the result comes back through homeRole.
                a.homeRole.launch(roles?.createRequestRoleIntent(RoleManager.ROLE_HOME) ?: Intent(Settings.ACTION_HOME_SETTINGS))
            } catch (e: Exception) {
                // A failed launch still moves on to the contacts question, so the chain does not
                // stop here.
                Log.w(TAG, "Could not ask for the home screen", e)
                a.ask(R.string.setup_contacts_question, 1)
            }
        }

        @JvmStatic fun onSecondDialogClick(a: SetupActivity, dialog: DialogInterface, which: Int) {
            // No is treated exactly like a denied permission: the contacts are not listed, but the
            // calls question still follows.
            if (which == DialogInterface.BUTTON_POSITIVE) a.contacts.launch(Manifest.permission.READ_CONTACTS) else onFirstBooleanResult(a, false)
        }

        @JvmStatic fun onThirdDialogClick(a: SetupActivity, dialog: DialogInterface, which: Int) {
            // No is treated like a denied call permission and moves on to the notifications step.
            if (which == DialogInterface.BUTTON_POSITIVE) a.calls.launch(Manifest.permission.CALL_PHONE) else onSecondBooleanResult(a, false)
        }

        @JvmStatic fun onFourthDialogClick(a: SetupActivity, dialog: DialogInterface, which: Int) {
            // Only yes finishes; no leaves the user on the setup screen.
            if (which == DialogInterface.BUTTON_POSITIVE) a.finishSetup()
        }

        /** Back from the home screen choice. */
        @JvmStatic fun onActivityResultReceived(a: SetupActivity, result: ActivityResult) = a.ask(R.string.setup_contacts_question, 1)

        /** The photo picked for a person: copied into the faces folder and put on their face. */
        @JvmStatic fun onUriPicked(a: SetupActivity, uri: Uri?) {
            // photoFor is cleared before anything else, so a later pick can never land on this
            // contact; a null uri means the picker was cancelled.
            val contact = a.photoFor ?: return
            a.photoFor = null
            if (uri == null) return
            // On the home screen first: saving the faces deletes photo files that no face names yet.
            firstContactAction(a, contact)
            // Each pick gets its own file name from the contact id and the current milliseconds,
            // for example face_42_<millis>.jpg, so an older photo file is never overwritten.
            val file = File(AppHelpers.getFacesDir(a), "face_${contact.contactId}_${System.currentTimeMillis()}.jpg")
            try {
                // A null stream from the resolver becomes an exception through !!, and is caught
                // below; use closes both streams.
                a.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            } catch (e: Exception) {
                Log.w(TAG, "Could not copy the photo", e)
                // On a failed copy the face keeps its earlier photo, but the contact has already
                // been put on the home screen above.
                return PhoneLauncher.showToast(a)
            }
            // The absolute path into the faces folder is what gets stored for the face.
            FaceStore.updatePhoto(a, contact.contactId, file.absolutePath)
        }

        /** Contacts: with them the people are listed; then calls. */
        @JvmStatic fun onFirstBooleanResult(a: SetupActivity, granted: Boolean) {
            // Whether or not contacts were granted, the calls question comes next.
            if (granted) a.showContacts() else a.status.setText(R.string.setup_no_contacts)
            a.ask(R.string.setup_calls_question, 2)
        }

        /** Calls: then the notifications (Android 13 and later ask for them). */
        @JvmStatic fun onSecondBooleanResult(a: SetupActivity, granted: Boolean) {
            // Before Android 13 there is no runtime notification permission, so the last step runs
            // at once; the granted value from the calls request is not used here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) a.notifications.launch(Manifest.permission.POST_NOTIFICATIONS)
            else onThirdBooleanResult(a, false)
        }

        @JvmStatic fun onThirdBooleanResult(a: SetupActivity, granted: Boolean) {
            // The final step only hides the Start button, whatever the notification answer was,
            // leaving Skip and Done.
            a.findViewById<View>(R.id.setupStartButton)!!.visibility = View.GONE
        }

        /** On the home screen, at the end. */
        @JvmStatic fun firstContactAction(a: SetupActivity, contact: Contact): Any {
            // A face is added only when none has this contact id, so tapping this action twice
            // adds nothing the second time; faces.size is passed as the new face's last argument,
            // for example 3 when three faces exist.
            val faces = FaceStore.loadFaces(a)
            if (faces.none { it.contactId == contact.contactId }) {
                FaceStore.saveFaces(a, faces + Face(contact.contactId, contact.lookupKey, contact.displayName, null, faces.size))
            }
            return a.showContacts()
        }

        /** In the family group, with the contact's first number. */
        @JvmStatic fun secondContactAction(a: SetupActivity, contact: Contact): Any {
            // If the contact has no readable number, a toast is shown and the family group is left
            // unchanged.
            val number = a.numberOf(contact) ?: return PhoneLauncher.showToast(a)
            val group = getFamilyGroup(a)
            // Duplicates are detected on the exact number text, so the same number written with
            // different spacing counts as a new member.
            if (group.none { it.phoneNumber == number }) saveFamilyGroup(a, group + FamilyMember(contact.displayName, number))
            return Unit
        }

        @JvmStatic fun thirdContactAction(a: SetupActivity, contact: Contact): Any {
            // photoFor must be set before launching, because onUriPicked reads it to know whose
            // photo arrived.
            a.photoFor = contact
            return a.photo.launch("image/*")
        }

        @JvmStatic fun fourthContactAction(a: SetupActivity, contact: Contact): Any {
            // Only faces with this contact id are dropped; for a contact not on the home screen
            // the saved list is unchanged.
            FaceStore.saveFaces(a, FaceStore.loadFaces(a).filter { it.contactId != contact.contactId })
            return a.showContacts()
        }
    }

    private lateinit var status: TextView
    /**
     * An empty list means the contacts have not been loaded yet, so a phone with no contacts is
     * queried again on each call.
     */
    private var people: List<Contact> = emptyList()
    /** The person whose photo is being picked. */
    private var photoFor: Contact? = null

    /**
     * The launchers are created as fields so they are registered before the activity starts, as
     * AndroidX requires; the cast is needed because one callback class serves all result types,
     * and its number selects the handler.
     */
    @Suppress("UNCHECKED_CAST")
    private val homeRole = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), SetupResultCallback(this, 0) as ActivityResultCallback<ActivityResult>
    )
    @Suppress("UNCHECKED_CAST")
    private val photo = registerForActivityResult(
        ActivityResultContracts.GetContent(), SetupResultCallback(this, 1) as ActivityResultCallback<Uri?>
    )
    @Suppress("UNCHECKED_CAST")
    private val contacts = registerForActivityResult(
        ActivityResultContracts.RequestPermission(), SetupResultCallback(this, 2) as ActivityResultCallback<Boolean>
    )
    @Suppress("UNCHECKED_CAST")
    private val calls = registerForActivityResult(
        ActivityResultContracts.RequestPermission(), SetupResultCallback(this, 3) as ActivityResultCallback<Boolean>
    )
    @Suppress("UNCHECKED_CAST")
    private val notifications = registerForActivityResult(
        ActivityResultContracts.RequestPermission(), SetupResultCallback(this, 4) as ActivityResultCallback<Boolean>
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setup)
        status = findViewById(R.id.setupStatus)!!
        // forEachIndexed gives Start, Skip and Done the kinds 0, 1 and 2 in this order.
        intArrayOf(R.id.setupStartButton, R.id.setupSkipButton, R.id.setupDoneButton).forEachIndexed { kind, id ->
            findViewById<View>(id)!!.setOnClickListener(SetupClickListener(this, kind))
        }
    }

    /** A yes/no question whose answer goes to SetupDialogClickListener [kind]. */
    private fun ask(message: Int, kind: Int) {
        // One listener serves both buttons; the handler tells them apart by the which value.
        val listener = SetupDialogClickListener(this, kind)
        MaterialAlertDialogBuilder(this)
            .setMessage(message)
            .setPositiveButton(R.string.setup_yes, listener)
            .setNegativeButton(R.string.setup_no, listener)
            .show()
    }

    /** Having been through the setup counts as setup done (as a face on the home screen does). */
    private fun finishSetup() {
        // The flag is written with apply, which saves in the background, before the screen is
        // closed.
        getSharedPreferences("chiami_settings", Context.MODE_PRIVATE).edit().putBoolean("setup_done", true).apply()
        finish()
    }

    /** Lists the contacts (read once), people on the home screen ticked; a tap offers the four actions. */
    private fun showContacts() {
        // The status text changes at once; the rows appear only after the coroutine below runs.
        status.setText(R.string.setup_pick_faces)
        lifecycleScope.launch {
            // Contacts are read on the IO dispatcher only on the first call; the views below are
            // then built back on the main thread of lifecycleScope.
            if (people.isEmpty()) people = withContext(Dispatchers.IO) { ContactsLoader.loadContacts(this@SetupActivity) }
            // The faces are reread on every call, so the ticks reflect the latest add or remove.
            val onHome = FaceStore.loadFaces(this@SetupActivity).map { it.contactId }.toSet()
            val list = findViewById<LinearLayout>(R.id.setupContacts)!!
            // The old rows are cleared first, so that refreshing after an action does not
            // duplicate them.
            list.removeAllViews()
            for (contact in people) {
                val row = layoutInflater.inflate(R.layout.two_line, list, false)
                row.findViewById<TextView>(R.id.primaryText)!!.apply {
                    text = if (contact.contactId in onHome) getString(R.string.setup_on_home_mark, contact.displayName) else contact.displayName
                    textSize = 20f
                }
                row.setOnClickListener { chooseAction(contact) }
                list.addView(row)
            }
        }
    }

    private fun chooseAction(contact: Contact) {
        // The position of each item here is the index passed to SetupValueSupplier.
        val actions = intArrayOf(R.string.setup_on_home, R.string.setup_to_family, R.string.setup_photo, R.string.setup_off_home)
        MaterialAlertDialogBuilder(this)
            .setTitle(contact.displayName)
            .setItems(actions.map { getString(it) }.toTypedArray()) { _, which -> SetupValueSupplier(this, contact, which).invoke() }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    /** The contact's first phone number, or null. */
    private fun numberOf(contact: Contact): String? = try {
        // Only the first row returned is used, and no sort order is given, so "first" is whatever
        // order the provider returns; a blank number becomes null.
        contentResolver.query(Phone.CONTENT_URI, arrayOf(Phone.NUMBER), "${Phone.CONTACT_ID} = ?", arrayOf(contact.contactId.toString()), null)
            ?.use { if (it.moveToFirst()) it.getString(0)?.trim()?.ifEmpty { null } else null }
    } catch (e: Exception) {
        // Any query failure, such as a missing contacts permission, yields null, and the caller
        // then shows a toast.
        Log.w(TAG, "Could not read the number", e)
        null
    }
}
