/*
 * Tests the contacts list reached from the home screen. Contacts are seeded into a test provider,
 * the list filters as the search text changes, and tapping a row reaches the person by the
 * selected mode chip or says there is no way to reach them. A second test covers a refused
 * contacts permission, after which the screen closes. The helpers read only the rows the
 * RecyclerView has attached, so the fixed screen size must be tall enough to attach all three.
 */
package com.fentaza.chiami.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentaza.chiami.R
import com.fentaza.chiami.ui.PeopleDriver.app
import com.fentaza.chiami.ui.PeopleDriver.dialog
import com.fentaza.chiami.ui.PeopleDriver.home
import com.fentaza.chiami.ui.PeopleDriver.open
import com.fentaza.chiami.ui.PeopleDriver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The contacts list, opened by the home screen's contacts button, on a phone tall enough to show three rows. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class HomeContactsActivityTest {
    /**
     * JUnit builds a new class instance for each test, so each test gets its own contacts from
     * this initializer.
     */
    private val contacts = TestContacts.install()

    private fun HomeContactsActivity.list() = requireViewById<RecyclerView>(R.id.contactList)
    /**
     * Only rows currently attached to the RecyclerView, in display order, are read.
     */
    private fun HomeContactsActivity.names() = list().let { l -> (0 until l.childCount).map { l.getChildAt(it).requireViewById<TextView>(R.id.nameText).text.toString() } }
    private fun HomeContactsActivity.tap(name: String) {
        val l = list()
        (0 until l.childCount).map { l.getChildAt(it) }.first { it.requireViewById<TextView>(R.id.nameText).text == name }
            .requireViewById<View>(R.id.detailsRow).performClick()
        com.fentaza.chiami.StartApp.settle(2)
    }

    private fun openList(): HomeContactsActivity {
        val wall = home()
        wall.requireViewById<View>(R.id.fifthItem).performClick()
        return open(shadowOf(wall).nextStartedActivity)
    }

    @Test
    fun contactsAreListedFoundAndReachedTheWayTheChipSays() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        contacts.add("Élodie Martin", "0611111")
        val zeno = contacts.add("Zeno", "0622222")
        contacts.email(zeno, "zeno@example.org")
        contacts.add("Maria Ana")
        val screen = openList()
        // The list fills asynchronously, so the search waits until all three contacts are bound.
        waitFor { screen.list().childCount == 3 }
        // Leading spaces and capitals are ignored, and the accented É matches a plain E.
        screen.requireViewById<EditText>(R.id.searchField).setText("  ELO")
        com.fentaza.chiami.StartApp.settle(1)
        assertEquals(listOf("Élodie Martin"), screen.names())
        // "ana" matches Maria Ana through a later word.
        screen.requireViewById<EditText>(R.id.searchField).setText("ana")
        com.fentaza.chiami.StartApp.settle(1)
        assertEquals(listOf("Maria Ana"), screen.names())
        screen.tap("Maria Ana")
        // Maria Ana was added without a number or an email, so the tap shows the no-methods
        // message.
        assertEquals(screen.getString(R.string.home_no_methods), dialog().requireViewById<TextView>(android.R.id.message).text.toString())

        screen.requireViewById<EditText>(R.id.searchField).setText("")
        com.fentaza.chiami.StartApp.settle(1)
        screen.requireViewById<View>(R.id.modeMessage).performClick()
        screen.tap("Zeno")
        waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        // In message mode the phone number becomes an smsto URI.
        assertEquals("smsto:0622222", shadowOf(screen).nextStartedActivity.dataString)
        screen.requireViewById<View>(R.id.modeEmail).performClick()
        screen.tap("Zeno")
        waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        // The address is percent-encoded, so @ appears as %40.
        assertEquals("mailto:zeno%40example.org", shadowOf(screen).nextStartedActivity.dataString)

        screen.requireViewById<View>(R.id.addButton).performClick()
        // The add button starts the system insert intent for a result.
        assertEquals(Intent.ACTION_INSERT, shadowOf(screen).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun withoutContactsAccessTheListAsksAndClosesWhenRefused() {
        val screen = openList()
        // With no grant, the screen asks for contacts access by itself as it opens.
        val ask = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), ask.requestedPermissions.toList())
        screen.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(screen.isFinishing)
    }
}
