/*
 * Covers ContactMethods: the rank that orders reach methods, the key strings that describe them,
 * the choice of one method for a purpose, and how contact data rows become methods and
 * best-scoring app rows. m builds a ReachMethod with an optional detail; callPhone and textPhone
 * share a number, and callOther has a different one.
 */
package app.contacts

import android.content.Context
import android.database.MatrixCursor
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Data
import com.fentaza.chiami.ui.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContactMethodsTest {
    private fun m(channel: Channel, action: Action, mode: Mode, detail: String? = null) = ReachMethod(channel, action, mode, detail)
    private val callPhone = m(Channel.PHONE, Action.CALL, Mode.CALL, "+39 02 1234-5678")
    private val callOther = m(Channel.PHONE, Action.CALL, Mode.CALL, "333 444")
    private val textPhone = m(Channel.PHONE, Action.TEXT, Mode.MESSAGE, "+39 02 1234-5678")

    @Test
    fun callsComeBeforeVideoBeforeMessagesWithAppsInAFixedOrder() {
        val expected = listOf(callPhone, m(Channel.TELEGRAM, Action.APP, Mode.CALL), m(Channel.SIGNAL, Action.APP, Mode.CALL),
            m(Channel.WHATSAPP, Action.APP, Mode.VIDEO), m(Channel.MEET, Action.APP, Mode.VIDEO), m(Channel.MESSENGER, Action.APP, Mode.VIDEO),
            textPhone, m(Channel.WHATSAPP, Action.APP, Mode.MESSAGE), m(Channel.MEET, Action.APP, Mode.MESSAGE))
        // sortedBy is stable, so reversing first only passes if every method has its own rank: by
        // purpose (call, video, message), then phone, then apps in the listed order.
        assertEquals(expected, expected.reversed().sortedBy { ContactMethods.rank(it) })
    }

    @Test
    fun phoneKeysUseTheLastNineDigitsSoPrefixedNumbersMatch() {
        // The key keeps the last nine digits: +39 02 1234-5678 has the digits 390212345678, of
        // which the last nine are 212345678; "02 12345678" ends in the same nine.
        assertEquals("PHONE/CALL/212345678", ContactMethods.describe(callPhone))
        assertEquals(ContactMethods.describe(callPhone), ContactMethods.describe(callPhone.copy(detail = "02 12345678")))
        // An app method's key holds only channel and action, so its detail does not matter.
        assertEquals("WHATSAPP/APP", ContactMethods.describe(m(Channel.WHATSAPP, Action.APP, Mode.CALL, "x")))
        // A value with no digits comes back as given.
        assertEquals("ask", ContactMethods.normalizePhone("ask"))
    }

    @Test
    fun pickPrefersTheRememberedChoiceThenThePhoneRowForThePurpose() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).get()
        val videoApp = m(Channel.WHATSAPP, Action.APP, Mode.VIDEO)
        val all = listOf(m(Channel.WHATSAPP, Action.APP, Mode.CALL), callPhone, callOther, textPhone, videoApp, m(Channel.MEET, Action.APP, Mode.VIDEO))
        // With nothing remembered, the phone row for calls wins over the WhatsApp call, though
        // that comes first in the list, and callPhone, listed before callOther, is the one taken.
        assertEquals(callPhone, ContactMethods.pickMethod(activity, 7, all, Mode.CALL))
        setFaceMethod(activity, 7, Mode.CALL, ContactMethods.describe(callOther))
        assertEquals(callOther, ContactMethods.pickMethod(activity, 7, all, Mode.CALL))
        // With a null activity no choice is read, so the default is returned.
        assertEquals(callPhone, ContactMethods.pickMethod(null, 7, all, Mode.CALL))
        setFaceMethod(activity, 7, Mode.CALL, "PHONE/CALL/999999999")
        // A remembered key that matches none of the methods falls back to the default.
        assertEquals(callPhone, ContactMethods.pickMethod(activity, 7, all, Mode.CALL))
        // No phone row serves video, so the WhatsApp video row, first in both list and rank, is
        // chosen over Meet.
        assertEquals(videoApp, ContactMethods.pickMethod(activity, 7, all, Mode.VIDEO))
        // No method for the purpose gives null.
        assertNull(ContactMethods.pickMethod(activity, 7, all.filter { it.purpose != Mode.MESSAGE }, Mode.MESSAGE))
    }

    @Test
    fun dataRowsGiveOneCallAndTextPerNumberAndTheBestRowPerApp() {
        val context: Context = RuntimeEnvironment.getApplication()
        // Columns as in a contacts Data query: row id, contact id, MIME type, then DATA1 to DATA3.
        val cursor = MatrixCursor(arrayOf(Data._ID, Data.CONTACT_ID, Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3))
        val wa = "vnd.android.cursor.item/vnd.com.whatsapp"
        // Both numbers end in 212345678, so only the first, the mobile row, gives a call and a
        // text, labelled "Mobile".
        cursor.addRow(arrayOf<Any?>(1, 9, Phone.CONTENT_ITEM_TYPE, "+39 02 1234-5678", Phone.TYPE_MOBILE, null))
        cursor.addRow(arrayOf<Any?>(2, 9, Phone.CONTENT_ITEM_TYPE, "02 12345678", Phone.TYPE_HOME, null))
        // The profile row is WhatsApp's message row (score 90, label "Chat"); the voip and video
        // rows score 100, and the blank label " " is stored as null.
        cursor.addRow(arrayOf<Any?>(3, 9, "$wa.profile", "x", null, "Chat"))
        cursor.addRow(arrayOf<Any?>(4, 9, "$wa.voip.call", "x", null, null))
        cursor.addRow(arrayOf<Any?>(5, 9, "$wa.video.call", "x", null, " "))
        // Telegram is missing from the channel-to-package map passed below, so no call entry is
        // made for it.
        cursor.addRow(arrayOf<Any?>(6, 9, "vnd.android.cursor.item/vnd.org.telegram.messenger.android.profile", "t", null, null))
        val methods = HashMap<Long, MutableList<ContactMethod>>()
        val call = HashMap<Pair<Long, Channel>, ScoredRow>()
        val message = HashMap<Pair<Long, Channel>, ScoredRow>()
        val video = HashMap<Pair<Long, Channel>, ScoredRow>()
        ContactMethods.collectContactRows(context, cursor, methods, call, message, video, HashMap(),
            mapOf(Channel.WHATSAPP to "com.whatsapp"))

        assertEquals(listOf(Action.CALL to "+39 02 1234-5678", Action.TEXT to "+39 02 1234-5678"), methods.getValue(9).map { it.action to it.detail })
        assertEquals("Mobile", methods.getValue(9)[0].numberLabel)
        val key = 9L to Channel.WHATSAPP
        // Exactly one call entry exists: WhatsApp's voip row, id 4.
        assertEquals(listOf(4L to 100), call.values.map { it.dataRowId to it.score })
        assertEquals(ScoredRow(3, "$wa.profile", "com.whatsapp", "Chat", 90), message[key])
        assertEquals(ScoredRow(5, "$wa.video.call", "com.whatsapp", null, 100), video[key])
    }
}
