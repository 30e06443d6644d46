/*
 * Lists the saved utility links as button rows sorted by group. The rows are rebuilt from
 * UtilityLinksStore on every resume and after each add or remove. Row taps and the menus reach the
 * companion handlers through UtilitiesSupplier and UtilitiesStringSupplier, which carry a kind
 * number. openSecureUrl opens an address inside the app only when its normalized scheme is https.
 * The add dialog wires Save through a show listener to saveNewLink, which checks the address,
 * appends the link, saves the whole list and reloads.
 */
package com.fentaza.chiami.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contacts.LinkCategory
import app.contacts.UtilityLink
import app.core.LinkStore
import app.lock.PhoneLauncher
import app.lock.UtilityLinksStore
import com.fentaza.chiami.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** Useful links, filed by category (UtilityLinksStore): open one securely, add one, or remove one. */
class UtilitiesActivity : BaseActivity() {

    private lateinit var list: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.list_screen)
        requireViewById<TextView>(R.id.screenTitle).setText(R.string.bin_utilities)
        requireViewById<View>(R.id.screenBackButton).setOnClickListener(ActivityClickListener(11, this))
        requireViewById<Button>(R.id.screenAddButton).apply {
            setText(R.string.links_add)
            visibility = View.VISIBLE
            // The add button always files the new link under LinkCategory.OTHER.
            setOnClickListener(AppClickListener({ askNewLink(LinkCategory.OTHER) }, 13))
        }
        list = requireViewById(R.id.screenList)
        list.layoutManager = LinearLayoutManager(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume shows any links changed while this screen was hidden.
        reload()
    }

    private fun reload() {
        // A new adapter is built on each reload; sortedBy is stable, so links in the same group
        // keep their saved order.
        list.adapter = ButtonRows(UtilityLinksStore.loadLinks(this).sortedBy { it.group }.map { link ->
            ButtonRows.Row(link.title, link.url, AppClickListener({ UtilitiesSupplier(this, link, 0).invoke() }, 13)) {
                UtilitiesSupplier(this, link, 1).invoke()
            }
        })
    }

    /** The add dialog for a category; Save is wired once the dialog shows, so a bad address keeps it open. */
    private fun askNewLink(category: LinkCategory) {
        // The form is inflated with no parent because the dialog supplies its own container.
        val root = LayoutInflater.from(this).inflate(R.layout.input_form, null) as ScrollView
        val name = root.requireViewById<EditText>(R.id.formFirstInput)
        val url = root.requireViewById<EditText>(R.id.formSecondInput)
        val dialog = MaterialAlertDialogBuilder(this)
            .setTitle(R.string.links_add)
            .setView(root)
            .setPositiveButton(R.string.save, null)
            .setNegativeButton(R.string.cancel, null)
            .create()
        // The show listener runs once the dialog's buttons exist, which is when the Save listener
        // can be attached.
        dialog.setOnShowListener(UtilitiesShowListener(name, url, this, dialog, category))
        dialog.show()
    }

    companion object {
        @JvmStatic
        fun intent(context: Context): Intent = Intent(context, UtilitiesActivity::class.java)

        @JvmStatic fun finishFromButton(a: UtilitiesActivity, view: View) = a.finish()
        @JvmStatic fun runCardAction(action: () -> Unit, view: View) = action()

        @JvmStatic fun saveNewLink(name: EditText, a: UtilitiesActivity, url: EditText, category: LinkCategory, dialog: AlertDialog, view: View) {
            val address = LinkStore.normalizeUrl(url.text.toString())
            // An address that normalizeUrl rejects puts an error on the field and returns, so the
            // dialog stays open with the typed text.
            if (address == null) {
                url.error = a.getString(R.string.link_invalid)
                return
            }
            // A blank name falls back to the normalized address as the title.
            val title = name.text.toString().trim().ifEmpty { address }
            // The whole list is read, extended with the new link and written back.
            UtilityLinksStore.saveLinks(a, ArrayList(UtilityLinksStore.loadLinks(a) + UtilityLink(category, title, address)))
            dialog.dismiss()
            a.reload()
        }

        @JvmStatic fun setupAddDialog(dialog: AlertDialog, name: EditText, a: UtilitiesActivity, url: EditText, category: LinkCategory, shown: DialogInterface) {
            // getButton returns the button only after the dialog is shown, which is why this runs
            // in the show listener.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(UtilitiesClickListener(name, url, a, dialog, category))
        }

        /** Opens only https addresses, in the app's web page; anything else is refused. */
        @JvmStatic fun openSecureUrl(a: UtilitiesActivity, url: String): Any {
            val address = LinkStore.normalizeUrl(url)
            // The scheme is checked on the normalized address, so an address that normalizes to
            // anything but https, such as http, is refused.
            if (address == null || Uri.parse(address).scheme != "https") {
                Toast.makeText(a, R.string.link_not_secure, Toast.LENGTH_LONG).show()
                return false
            }
            // The host, or an empty string when there is none, is passed to WebAppActivity
            // together with the address.
            a.startActivity(WebAppActivity.intent(a, address, Uri.parse(address).host.orEmpty()))
            return true
        }

        /** Where to open an address: here, or in the phone's browser. */
        @JvmStatic fun showWebsiteMenu(a: UtilitiesActivity, url: String): Any =
            MaterialAlertDialogBuilder(a)
                .setTitle(url)
                .setItems(arrayOf(a.getString(R.string.link_open_here), a.getString(R.string.link_open_browser))) { _, which ->
                    if (which == 0) UtilitiesStringSupplier(a, url, 0).invoke()
                    else if (!PhoneLauncher.startIntent(a, Intent(Intent.ACTION_VIEW, Uri.parse(url)))) PhoneLauncher.showToast(a)
                }
                .show()

        /**
         * Opening a saved link goes through the same https check as any typed address.
         */
        @JvmStatic fun openLinkSecure(a: UtilitiesActivity, link: UtilityLink): Any = openSecureUrl(a, link.url)

        /** Long press on a link: the ways to open it, or remove it. */
        @JvmStatic fun showLinkMenu(a: UtilitiesActivity, link: UtilityLink): Any =
            MaterialAlertDialogBuilder(a)
                .setTitle(link.title)
                .setItems(arrayOf(a.getString(R.string.link_open), a.getString(R.string.remove))) { _, which ->
                    if (which == 0) UtilitiesStringSupplier(a, link.url, 1).invoke() else UtilitiesSupplier(a, link, 2).invoke()
                }
                .show()

        @JvmStatic fun askRemoveLink(a: UtilitiesActivity, link: UtilityLink): Any =
            MaterialAlertDialogBuilder(a)
                .setMessage(a.getString(R.string.link_remove_message, link.title))
                .setPositiveButton(R.string.remove) { _, _ ->
                    UtilityLinksStore.saveLinks(a, ArrayList(UtilityLinksStore.loadLinks(a) - link))
                    // The rows are rebuilt at once so the removed link disappears from the list.
                    a.reload()
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }
}
