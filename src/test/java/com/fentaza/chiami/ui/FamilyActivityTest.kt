/*
 * Drives the family screen end to end under Robolectric, from empty to two members and back to
 * one. Two contacts are seeded, and each is added by pressing the add button, catching the pick
 * intent it starts and handing back that contact's Phone row URI as the result. The stored group
 * must then list both members in pick order. Tapping a row opens a dialog: its first item moves
 * the member up and its second removes it, and each change is checked through getFamilyGroup.
 */
package com.fentaza.chiami.ui

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.contacts.FamilyMember
import app.contacts.getFamilyGroup
import com.fentaza.chiami.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The family members screen: a number picked from the contacts joins, a tapped member moves up or goes. */
@RunWith(RobolectricTestRunner::class)
class FamilyActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun membersAreAddedFromTheContactsMovedUpAndRemoved() {
        // The loop below adds the two contacts in this order, so the stored group is expected as
        // Ada then Bo.
        val contacts = TestContacts.install()
        contacts.add("Ada", "111")
        contacts.add("Bo", "222")
        // Granted before the activity is built, so it starts with the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val family = Robolectric.buildActivity(FamilyActivity::class.java, Intent(app, FamilyActivity::class.java)).setup().get()
        val list = family.findViewById<RecyclerView>(R.id.familyList)!!
        for (number in listOf("111", "222")) {
            family.findViewById<View>(R.id.familyAddButton)!!.performClick()
            // Pops the pick intent that this click started; each loop pass consumes exactly one.
            val pick = shadowOf(family).nextStartedActivityForResult
            assertEquals(Intent.ACTION_PICK, pick.intent.action)
            // The phone rows: the contacts app answers with the picked number's row.
            val row = family.contentResolver.query(Phone.CONTENT_URI, arrayOf(Phone._ID), "${Phone.NUMBER} = ?", arrayOf(number), null)!!
                .use { it.moveToFirst(); it.getLong(0) }
            // Replays the pick as a picker would, with RESULT_OK and a URI made from
            // Phone.CONTENT_URI plus the row id found above.
            shadowOf(family).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(ContentUris.withAppendedId(Phone.CONTENT_URI, row)))
        }
        assertEquals(listOf(FamilyMember("Ada", "111"), FamilyMember("Bo", "222")), getFamilyGroup(app))
        /** Taps the member row showing [name]. */
        fun tap(name: String) {
            // Measured at exactly 1000 by 1000 pixels and laid out, so the RecyclerView has its
            // current rows as children to search. This is redone on every tap because the rows
            // change order.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1000, 1000)
            (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.primaryText)!!.text == name }.performClick()
        }
        // Bo is second in the list; dialog item 0 must move Bo above Ada.
        tap("Bo")
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        assertEquals(listOf("Bo", "Ada"), getFamilyGroup(app).map { it.name })
        tap("Bo")
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        // Item 1 removes the tapped member, leaving only Ada.
        assertEquals(listOf("Ada"), getFamilyGroup(app).map { it.name })
    }
}
