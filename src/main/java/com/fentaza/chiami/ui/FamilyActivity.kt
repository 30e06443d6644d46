/*
 * Keeps an ordered list of family members, each a name and phone number, read and written whole
 * through getFamilyGroup and saveFamilyGroup. Adding a member first checks the contacts
 * permission, asking for it when needed, then opens the phone-number picker. The picked row's name
 * and number are appended unless that number is already in the group. onPositionSelected offers
 * moving a member up or removing them. Every change saves the list and calls refresh, which
 * reloads it into the adapter and shows the empty text when the group has no members.
 */
package com.fentaza.chiami.ui

import android.Manifest
import android.content.ContentUris
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contacts.FamilyMember
import app.contacts.getFamilyGroup
import app.contacts.saveFamilyGroup
import app.lock.PhoneLauncher
import com.fentaza.chiami.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** The family members (AppPrefs' family group): add, order and remove them. */
class FamilyActivity : BaseActivity() {
    companion object {
        /** Picks a number from the contacts, asking to see them first. */
        @JvmStatic fun onAddMemberClicked(a: FamilyActivity, view: View) {
            // With the permission held, the picker opens at once. Otherwise the permission result
            // decides whether it opens.
            if (a.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) a.pick()
            else a.permissions.launch(arrayOf(Manifest.permission.READ_CONTACTS))
        }
        @JvmStatic fun onBackClicked(a: FamilyActivity, view: View) = a.finish()

        /** The picked number joins the end of the group, once. */
        @JvmStatic fun onAddMemberResult(a: FamilyActivity, result: ActivityResult) {
            // No returned data means nothing was picked, so nothing happens.
            val uri = result.data?.data ?: return
            if (result.resultCode != RESULT_OK) return
            val member = try {
                // The picked URI ends in the Phone row id, so the query asks for just that row's
                // name and number.
                a.contentResolver.query(Phone.CONTENT_URI, arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER), "${Phone._ID} = ?",
                    arrayOf(ContentUris.parseId(uri).toString()), null)?.use {
                    // Null columns become empty strings, and both values are trimmed.
                    if (it.moveToFirst()) FamilyMember(it.getString(0).orEmpty().trim(), it.getString(1).orEmpty().trim()) else null
                }
            } catch (e: Exception) {
                // A failing query is logged and treated as no pick.
                Log.w("Chiami/Family", "Could not read the picked number", e)
                null
            }
            // A member without a number is refused with a toast.
            if (member == null || member.phoneNumber.isEmpty()) {
                PhoneLauncher.showToast(a)
                return
            }
            val group = getFamilyGroup(a)
            // Members are matched by the exact trimmed number string. A number already in the
            // group is not added again, but the list still refreshes.
            if (group.none { it.phoneNumber == member.phoneNumber }) saveFamilyGroup(a, group + member)
            a.refresh()
        }

        @JvmStatic fun onPermissionsResult(a: FamilyActivity, results: Map<String, Boolean>) {
            // A denied or missing answer shows a long toast instead of opening the picker.
            if (results[Manifest.permission.READ_CONTACTS] == true) a.pick()
            else Toast.makeText(a, R.string.family_needs_contacts, Toast.LENGTH_LONG).show()
        }

        /** A tapped member: move up (the first is called first) or remove. */
        @JvmStatic fun onPositionSelected(a: FamilyActivity, position: Int): Any {
            val group = getFamilyGroup(a).toMutableList()
            // A position outside the stored group does nothing.
            val member = group.getOrNull(position) ?: return Unit
            // Returns the shown dialog. The choice acts on the copy of the list read when the
            // dialog opened.
            return MaterialAlertDialogBuilder(a)
                .setTitle(member.name.ifEmpty { member.phoneNumber })
                .setItems(arrayOf(a.getString(R.string.family_move_up), a.getString(R.string.family_remove))) { _, which ->
                    group.removeAt(position)
                    // Move up reinserts the member one place earlier: from position 2 they go to
                    // 1, and the first member stays first. The other choice leaves the member
                    // removed.
                    if (which == 0) group.add((position - 1).coerceAtLeast(0), member)
                    saveFamilyGroup(a, group)
                    a.refresh()
                }
                .setNegativeButton(R.string.common_cancel, null)
                .show()
        }
    }

    /**
     * These are registered as fields so they exist before the activity starts, as the activity
     * result API requires.
     */
    @Suppress("UNCHECKED_CAST")
    private val addMember = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), FamilyResultHandler(this, 0) as ActivityResultCallback<ActivityResult>
    )

    @Suppress("UNCHECKED_CAST")
    private val permissions = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(), FamilyResultHandler(this, 1) as ActivityResultCallback<Map<String, Boolean>>
    )

    @Suppress("UNCHECKED_CAST")
    private val adapter = FamilyAdapter(ResultDispatcher(5, this) as (Int) -> Any)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.family)
        findViewById<RecyclerView>(R.id.familyList)!!.apply {
            layoutManager = LinearLayoutManager(this@FamilyActivity)
            adapter = this@FamilyActivity.adapter
        }
        findViewById<View>(R.id.familyAddButton)!!.setOnClickListener(FamilyClickListener(this, 0))
        findViewById<View>(R.id.familyBackButton)!!.setOnClickListener(FamilyClickListener(this, 1))
        // Fills the list from storage on every creation.
        refresh()
    }

    private fun pick() {
        try {
            // If launching the picker fails, a toast shows instead.
            addMember.launch(Intent(Intent.ACTION_PICK, Phone.CONTENT_URI))
        } catch (e: Exception) {
            PhoneLauncher.showToast(this)
        }
    }

    private fun refresh() {
        // The group is reread from storage each time, so the list matches what was last saved.
        adapter.members = getFamilyGroup(this)
        findViewById<View>(R.id.familyEmpty)!!.visibility = if (adapter.members.isEmpty()) View.VISIBLE else View.GONE
    }
}
