package com.fentaza.chiami.ui

import android.view.View
import app.contacts.Contact

/** A list of contacts, each with a call button. */
class ContactAdapter {
    companion object {
        @JvmStatic fun onContactClicked(adapter: ContactAdapter, contact: Contact, view: View): Unit = throw NotImplementedError("issue 5")
        @JvmStatic fun onCallClicked(adapter: ContactAdapter, contact: Contact, view: View): Unit = throw NotImplementedError("issue 5")
    }
}
