package com.fentaza.chiami.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contacts.FavouriteLink
import app.contacts.FrontRowEntries
import app.core.LinkStore
import app.databinding.ButtonRowViews
import app.databinding.InputFormViews
import com.fentaza.chiami.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** The user's favourite web links (LinkStore): open one, add one, put one on Home or remove it. */
class LinksActivity : BaseActivity() {

    private lateinit var list: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.list_screen)
        requireViewById<TextView>(R.id.screenTitle).setText(R.string.bin_uris)
        requireViewById<View>(R.id.screenBackButton).setOnClickListener(AppClickListener({ finish() }, 10))
        requireViewById<Button>(R.id.screenAddButton).apply {
            setText(R.string.links_add)
            visibility = View.VISIBLE
            setOnClickListener(AppClickListener({ askNewLink() }, 10))
        }
        list = requireViewById(R.id.screenList)
        list.layoutManager = LinearLayoutManager(this)
    }

    override fun onResume() {
        super.onResume()
        reload()
    }

    private fun reload() {
        list.adapter = ButtonRows(LinkStore.loadLinks(this).map { link ->
            ButtonRows.Row(link.title, link.url, AppClickListener({ open(link) }, 10)) { linkMenu(link) }
        })
    }

    private fun open(link: FavouriteLink) = startActivity(WebAppActivity.intent(this, link.url, link.title))

    /** The add dialog: a name and a web address; Save checks the address before closing. */
    private fun askNewLink() {
        val root = LayoutInflater.from(this).inflate(R.layout.input_form, null) as ScrollView
        val form = InputFormViews(root, root.requireViewById(R.id.formLabel),
            root.requireViewById(R.id.formFirstInput), root.requireViewById(R.id.formSecondInput))
        val dialog = MaterialAlertDialogBuilder(this)
            .setTitle(R.string.links_add)
            .setView(root)
            .setPositiveButton(R.string.save, null)
            .setNegativeButton(R.string.cancel, null)
            .show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(ActionClickListener(form, this, dialog, 3))
    }

    /** Long press: put the link on Home, or remove it after a question. */
    private fun linkMenu(link: FavouriteLink) {
        MaterialAlertDialogBuilder(this)
            .setTitle(link.title)
            .setItems(arrayOf(getString(R.string.home_add_home), getString(R.string.remove))) { _, which ->
                if (which == 0) putOnHome(this, FrontRowEntries.encodeUrlEntry(link.url, link.title), link.title)
                else MaterialAlertDialogBuilder(this)
                    .setMessage(getString(R.string.link_remove_message, link.title))
                    .setPositiveButton(R.string.remove) { _, _ ->
                        LinkStore.saveLinks(this, ArrayList(LinkStore.loadLinks(this) - link))
                        reload()
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
            .show()
    }

    companion object {
        /** Save in the add dialog: a blank name takes the address; a bad address keeps the dialog open. */
        @JvmStatic fun onSaveLinkClicked(form: InputFormViews, a: LinksActivity, dialog: AlertDialog, view: View) {
            val url = LinkStore.normalizeUrl(form.secondInput.text.toString())
            if (url == null) {
                form.secondInput.error = a.getString(R.string.link_invalid)
                return
            }
            val title = form.firstInput.text.toString().trim().ifEmpty { url }
            LinkStore.saveLinks(a, ArrayList(LinkStore.loadLinks(a) + FavouriteLink(title, url)))
            dialog.dismiss()
            a.reload()
        }
        @JvmStatic fun runClickAction(action: () -> Unit, view: View) = action()
    }
}

/** Rows of a title and a note (button_row, its button hidden), for the link lists. */
internal class ButtonRows(private val rows: List<Row>) : RecyclerView.Adapter<SponsorAdapter.Holder>() {

    class Row(
        val title: String,
        val note: String?,
        val onClick: View.OnClickListener,
        val onLongPress: (() -> Unit)? = null,
    )

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SponsorAdapter.Holder(ButtonRowViews.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: SponsorAdapter.Holder, position: Int) {
        val row = rows[position]
        val views = holder.binding
        views.firstText.text = row.title
        views.secondText.text = row.note
        views.secondText.visibility = if (row.note.isNullOrBlank()) View.GONE else View.VISIBLE
        views.actionButton.visibility = View.GONE
        views.root.setOnClickListener(row.onClick)
        views.root.setOnLongClickListener(row.onLongPress?.let { f -> View.OnLongClickListener { f(); true } })
    }
}
