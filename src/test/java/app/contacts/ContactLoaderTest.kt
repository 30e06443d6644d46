/*
 * Adds contacts through TestContacts, marks WhatsApp installed, and lists each contact's ways of
 * reaching them as "channel/action/purpose" strings from ContactLoader. The same contacts are
 * loaded again after changing the app mode and the kids-safety prefs, so the test shows how those
 * prefs filter the list.
 */
package app.contacts

import android.Manifest
import android.content.Context
import android.content.pm.PackageInfo
import com.fentaza.chiami.ui.TestContacts
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The ways to reach contacts, read from the contacts app's rows for the apps on the phone. */
@RunWith(RobolectricTestRunner::class)
class ContactLoaderTest {
    private val context = RuntimeEnvironment.getApplication()
    private val contacts = TestContacts.install()
    private val wa = "vnd.android.cursor.item/vnd.com.whatsapp"
    /**
     * A contact with no entry in the loaded map gives an empty list.
     */
    private fun ways(id: Long) = ContactLoader(context).load(listOf(id))[id].orEmpty().map { "${it.channel}/${it.action}/${it.purpose}" }

    @Test
    fun appRowsCountForInstalledAppsAreLentBySameNumberContactsAndKidsKeepOnlyAllowedWhatsAppCalls() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS)
        // Only WhatsApp is installed, so Anna's Telegram row adds no way to reach her.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        val anna = contacts.add("Anna", "+39 333 1234567", "$wa.voip.call" to "x", "$wa.video.call" to "x", "$wa.profile" to "x",
            "vnd.android.cursor.item/vnd.org.telegram.messenger.android.profile" to "t")
        // This contact has only a phone number, the same one without its country code, yet gets
        // Anna's WhatsApp ways too.
        val annaToo = contacts.add("Anna at work", "333 1234567")
        // Calls come first, then video, then messages, with the phone ahead of the app for each
        // purpose.
        val all = listOf("PHONE/CALL/CALL", "WHATSAPP/APP/CALL", "WHATSAPP/APP/VIDEO", "PHONE/TEXT/MESSAGE", "WHATSAPP/APP/MESSAGE")
        assertEquals(all, ways(anna))
        assertEquals(all, ways(annaToo))

        val prefs = { name: String -> context.getSharedPreferences(name, Context.MODE_PRIVATE) }
        prefs("chiami_settings").edit().putString("app_mode", AppMode.KIDS.name).apply()
        // In Kids mode every WhatsApp way is gone; "allow_whatsapp_calls" brings back call and
        // video but not messaging.
        assertEquals(listOf("PHONE/CALL/CALL", "PHONE/TEXT/MESSAGE"), ways(anna))
        prefs("chiami_kids_safety").edit().putBoolean("allow_whatsapp_calls", true).apply()
        assertEquals(listOf("PHONE/CALL/CALL", "WHATSAPP/APP/CALL", "WHATSAPP/APP/VIDEO", "PHONE/TEXT/MESSAGE"), ways(anna))
    }
}
