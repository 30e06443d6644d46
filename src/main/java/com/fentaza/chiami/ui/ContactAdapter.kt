package com.fentaza.chiami.ui

import android.content.Intent
import android.provider.ContactsContract
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.contacts.Contact
import app.contacts.ContactMethods
import app.contacts.Mode
import app.lock.PhoneLauncher
import kotlinx.coroutines.launch

/**
 * A list of contacts, each with a call button, shown on [activity]: a row opens the contact in
 * the phone's contacts app, the button calls the contact the way the home screen would.
 */
class ContactAdapter(private val activity: AppCompatActivity) {
    companion object {
        @JvmStatic fun onContactClicked(adapter: ContactAdapter, contact: Contact, view: View) {
            val card = ContactsContract.Contacts.getLookupUri(contact.contactId, contact.lookupKey)
            if (!PhoneLauncher.startIntent(adapter.activity, Intent(Intent.ACTION_VIEW, card))) PhoneLauncher.showToast(adapter.activity)
        }

        @JvmStatic fun onCallClicked(adapter: ContactAdapter, contact: Contact, view: View) {
            val activity = adapter.activity
            activity.lifecycleScope.launch {
                val methods = ContactMethods.loadMethods(activity, contact.contactId)
                val call = ContactMethods.pickMethod(activity as? BaseActivity, contact.contactId, methods, Mode.CALL)
                if (call == null || !PhoneLauncher.openContactMethod(activity, call)) PhoneLauncher.showToast(activity)
            }
        }
    }
}
