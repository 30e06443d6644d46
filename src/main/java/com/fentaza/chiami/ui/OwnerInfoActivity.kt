package com.fentaza.chiami.ui

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.contacts.OwnerInfo
import app.core.OwnerInfoStore
import app.databinding.TwoLineViews
import app.lock.PhoneLauncher
import com.fentaza.chiami.R
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * The owner's card (OwnerInfoStore): name, photo, emergency contacts and medical details, with
 * calls to an emergency contact or the doctor and an edit button (OwnerInfoEditActivity).
 * Opened by the owner banner.
 */
class OwnerInfoActivity : BaseActivity() {

    companion object {
        @JvmStatic fun onEditClicked(a: OwnerInfoActivity, view: View) = a.startActivity(Intent(a, OwnerInfoEditActivity::class.java))
        @JvmStatic fun onBackClicked(a: OwnerInfoActivity, view: View) = a.finish()
        @JvmStatic fun onCallClicked(a: OwnerInfoActivity, view: View) = a.call(a.callNumber)
        @JvmStatic fun onEntryClick(a: OwnerInfoActivity, entry: String, view: View) = a.call(entry)
    }

    /** What the call button rings: the first emergency contact with a number, else the doctor. */
    private var callNumber = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_owner_info)
        setContentView(R.layout.owner_info)
        findViewById<View>(R.id.ownerEditButton)!!.setOnClickListener(OwnerInfoClickListener(this, 0))
        findViewById<View>(R.id.ownerBackButton)!!.setOnClickListener(OwnerInfoClickListener(this, 1))
        findViewById<View>(R.id.ownerCallButton)!!.setOnClickListener(OwnerInfoClickListener(this, 2))
    }

    // Read on every return, so the card shows what the edit screen just saved.
    override fun onResume() {
        super.onResume()
        val info = OwnerInfoStore.loadOwnerInfo(this)
        val photo = findViewById<ImageView>(R.id.ownerCardPhoto)!!
        val bitmap = if (info.photoPath.isEmpty()) null else runCatching { BitmapFactory.decodeFile(info.photoPath) }.getOrNull()
        if (bitmap != null) photo.setImageBitmap(bitmap) else photo.setImageResource(R.drawable.ic_owner_placeholder)
        findViewById<TextView>(R.id.ownerCardName)!!.text = info.name
        val shown = showOwnerEntries(findViewById<LinearLayout>(R.id.ownerEntries)!!, info, this)
        findViewById<View>(R.id.ownerCardEmpty)!!.visibility = if (shown == 0 && info.name.isEmpty()) View.VISIBLE else View.GONE
        val contact = info.nonEmptyContacts().firstOrNull { it.phone.isNotBlank() }
        callNumber = contact?.phone ?: info.doctorPhone
        val who = (contact?.name ?: info.doctorName).ifBlank { callNumber }
        findViewById<Button>(R.id.ownerCallButton)!!.apply {
            text = getString(R.string.owner_call_fmt, who)
            visibility = if (callNumber.isBlank()) View.GONE else View.VISIBLE
        }
    }

    private fun call(number: String) {
        if (!PhoneLauncher.callNumber(this, number.trim())) PhoneLauncher.showToast(this)
    }
}

/**
 * Fills [list] with one row per filled field of [info] (label over value), in the edit screen's
 * order; with [caller], a row with a number calls it when tapped. Returns the number of rows.
 */
internal fun showOwnerEntries(list: LinearLayout, info: OwnerInfo, caller: OwnerInfoActivity?): Int {
    val c: Context = list.context
    fun both(name: String, phone: String) = listOf(name.trim(), phone.trim()).filter { it.isNotEmpty() }.joinToString("  ")
    val dob = runCatching { LocalDate.parse(info.dateOfBirth).format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)) }
    // (label, text, number a tap calls)
    val rows = listOf(
        Triple(c.getString(R.string.owner_label_dob), dob.getOrDefault(info.dateOfBirth), ""),
        Triple(c.getString(R.string.owner_hint_address), info.address, ""),
        Triple(c.getString(R.string.owner_label_phone), info.ownPhone, ""),
    ) + info.nonEmptyContacts().mapIndexed { i, e ->
        Triple(c.getString(R.string.owner_field_contact_n, i + 1), both(e.name, e.phone), e.phone)
    } + listOf(
        Triple(c.getString(R.string.owner_hint_blood), info.bloodType, ""),
        Triple(c.getString(R.string.owner_hint_allergies), info.allergies, ""),
        Triple(c.getString(R.string.owner_hint_medicines), info.medicines, ""),
        Triple(c.getString(R.string.owner_hint_conditions), info.conditions, ""),
        Triple(c.getString(R.string.owner_label_doctor), both(info.doctorName, info.doctorPhone), info.doctorPhone),
        Triple(c.getString(R.string.owner_hint_language), info.language, ""),
        Triple(c.getString(R.string.owner_hint_notes), info.notes, ""),
    )
    list.removeAllViews()
    val filled = rows.filter { it.second.isNotBlank() }
    for ((label, text, phone) in filled) {
        val row = TwoLineViews.inflate(LayoutInflater.from(c), list, true)
        row.primaryText.text = label
        row.secondaryText.text = text.trim()
        row.secondaryText.visibility = View.VISIBLE
        if (caller != null && phone.isNotBlank()) row.root.setOnClickListener(MultiTargetClickListener(caller, 16, phone))
    }
    return filled.size
}
