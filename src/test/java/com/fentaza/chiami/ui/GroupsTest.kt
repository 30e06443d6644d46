/*
 * Drives the home screen's group-chat list through Robolectric. The tools settings button opens a
 * dialog whose rows add, open and delete groups, and a face whose address is a group link opens
 * that group's chat. Outcomes are read from three places: the latest toast, the next started
 * intent and the shared preferences the app writes to. rows() is called again after every click
 * rather than kept, because it searches whatever dialog dialog() returns at that moment.
 */
package com.fentaza.chiami.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentaza.chiami.R
import com.fentaza.chiami.StartApp
import com.fentaza.chiami.ui.PeopleDriver.app
import com.fentaza.chiami.ui.PeopleDriver.choose
import com.fentaza.chiami.ui.PeopleDriver.dialog
import com.fentaza.chiami.ui.PeopleDriver.face
import com.fentaza.chiami.ui.PeopleDriver.fields
import com.fentaza.chiami.ui.PeopleDriver.home
import com.fentaza.chiami.ui.PeopleDriver.press
import com.fentaza.chiami.ui.PeopleDriver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Group chats: the list behind the home screen's tools settings button, and a group put on a face. */
@RunWith(RobolectricTestRunner::class)
class GroupsTest {
    /**
     * A getter, so each check reads the preferences as committed at that point rather than a copy
     * taken when the test began.
     */
    private val prefs get() = app.getSharedPreferences("chiami_home", Context.MODE_PRIVATE)

    /** The group list dialog's rows. */
    private fun rows(): ListView {
        // Depth-first search that returns the view itself if it is a ListView, otherwise the first
        // ListView among its children in order, or null if the subtree has none.
        fun find(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // The !! throws when the current dialog holds no ListView, which fails the test at that
        // step.
        return find(dialog().window!!.decorView)!!
    }
    /**
     * Takes the next started intent off the queue, so consecutive calls check consecutive
     * launches; the pair is the intent's target package and its data URI.
     */
    private fun opened(wall: FaceWallActivity): Pair<String?, Uri?> = shadowOf(wall).nextStartedActivity.let { it.`package` to it.data }

    @Test
    fun groupsAreAddedOpenedInTheirAppEditedAndDeleted() {
        val wall = home()
        val groups = wall.requireViewById<View>(R.id.toolsSettingsButton)
        groups.performClick()
        // The list starts with three rows: the help chat at position 0, and position 2, which asks
        // for a name and a link.
        assertEquals(3, rows().count)
        rows().performItemClick(null, 2, 0)
        fields()[0].setText("Choir")
        fields()[1].setText("https://example.org/choir")
        press()
        // The first link is refused with the invalid-link toast, so nothing is kept and the list
        // must be opened again for the next try.
        assertEquals(wall.getString(R.string.groups_link_invalid), ShadowToast.getTextOfLatestToast())
        groups.performClick()
        rows().performItemClick(null, 2, 0)
        fields()[0].setText("Choir")
        fields()[1].setText("https://t.me/choir")
        press()
        groups.performClick()
        rows().performItemClick(null, 2, 0)
        // Once a group is saved, position 2 opens it in its messaging app's package with the saved
        // link as data instead of asking for a new one.
        assertEquals("org.telegram.messenger" to Uri.parse("https://t.me/choir"), opened(wall))

        // The help chat has no link yet: it is asked for, kept, and opened.
        groups.performClick()
        rows().performItemClick(null, 0, 0)
        fields()[0].setText("https://chat.whatsapp.com/Help")
        press()
        // The link is stored under help_chat_link before the chat is opened.
        assertEquals("https://chat.whatsapp.com/Help", prefs.getString("help_chat_link", null))
        assertEquals("com.whatsapp" to Uri.parse("https://chat.whatsapp.com/Help"), opened(wall))

        groups.performClick()
        // The long-click listener is called directly; option 1 of the menu that follows, once
        // confirmed, leaves an empty JSON array as the stored group list.
        rows().onItemLongClickListener.onItemLongClick(rows(), null, 2, 0)
        choose(1)
        press()
        assertEquals("[]", prefs.getString("custom_groups", null))
    }

    @Test
    fun aGroupOnAFaceOpensItsChatOrSaysTheGroupCallFailed() {
        // The group face is given last, yet the test expects adapter position 0 to open it.
        val wall = home(face(1, "Anna"), face(2, "Bruno"), face(3, "Carla"), face(4, "Dario"), face(5, "Choir", address = "https://t.me/choir"))
        // A lambda rather than a value, so each click finds whichever view is bound at position 0
        // at that moment.
        val cell = { wall.requireViewById<RecyclerView>(R.id.faceGrid).findViewHolderForAdapterPosition(0)!!.itemView }
        cell().performClick()
        // The launch is not immediate, so the test polls until an intent is queued.
        waitFor { shadowOf(wall).peekNextStartedActivity() != null }
        assertEquals("org.telegram.messenger" to Uri.parse("https://t.me/choir"), opened(wall))

        // From here Robolectric makes startActivity throw when no activity resolves the intent, so
        // the group launch fails and the group-call-failed dialog is expected instead.
        shadowOf(app).checkActivities(true)
        cell().performClick()
        StartApp.settle(2)
        assertEquals(wall.getString(R.string.groups_call_failed_title),
            dialog().requireViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
    }
}
