/*
 * Checks PhoneLauncher. A call uses ACTION_CALL when CALL_PHONE is granted and ACTION_DIAL
 * otherwise, and the emergency number comes from "chiami_settings" or else the built-in one. A
 * text method opens SENDTO with an empty draft. An app method first opens its contacts data row in
 * the app's own package, then any viewer of its MIME type, then the app's launcher entry.
 * started() takes the next started activity as its action and data.
 */
package app.lock

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.appcompat.app.AppCompatActivity
import app.contacts.Action
import app.contacts.Channel
import app.contacts.Mode
import app.contacts.ReachMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhoneLauncherTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val app = shadowOf(context)
    private fun started(): Pair<String?, String?> = app.nextStartedActivity.let { it.action to it.dataString }
    /**
     * A WhatsApp reach method with data row id 5 and its profile MIME type. The contacts data URI
     * expected below is built from that id.
     */
    private val whatsapp = ReachMethod(Channel.WHATSAPP, Action.APP, Mode.MESSAGE, null, 5L,
        "vnd.android.cursor.item/vnd.com.whatsapp.profile", "com.whatsapp")

    @Test
    fun callNumberCallsWithThePermissionAndElseOpensTheDialer() {
        assertTrue(PhoneLauncher.callNumber(context, "123"))
        val dial = app.nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:123", dial.action to dial.dataString)
        // Started from the application context, so the intent carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue(dial.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        app.grantPermissions(Manifest.permission.CALL_PHONE)
        assertTrue(PhoneLauncher.callNumber(context, "123"))
        assertEquals(Intent.ACTION_CALL to "tel:123", started())
        // A blank number returns false and starts nothing.
        assertFalse(PhoneLauncher.callNumber(context, " "))
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun theEmergencyNumberComesFromTheSettingsElseTheBuiltInOne() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).get()
        assertTrue(PhoneLauncher.dialEmergencyNumber(activity))
        // With no emergency_number stored, the number dialled is 911.
        assertEquals(Intent.ACTION_DIAL to "tel:911", started())
        // The stored " 112 " is trimmed before it is dialled.
        context.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE).edit().putString("emergency_number", " 112 ").commit()
        assertTrue(PhoneLauncher.dialEmergencyNumber(activity))
        assertEquals(Intent.ACTION_DIAL to "tel:112", started())
        app.grantPermissions(Manifest.permission.CALL_PHONE)
        assertTrue(PhoneLauncher.callEmergencyNumber(activity))
        assertEquals(Intent.ACTION_CALL to "tel:112", started())
    }

    @Test
    fun aTextMethodOpensTheTextingAppWithAnEmptyDraft() {
        assertTrue(PhoneLauncher.openContactMethod(context, ReachMethod(Channel.PHONE, Action.TEXT, Mode.MESSAGE, "+39 06")))
        val intent = app.nextStartedActivity
        // The number is URI-encoded in the smsto data, so + becomes %2B and the space %20.
        assertEquals(Intent.ACTION_SENDTO to "smsto:%2B39%2006", intent.action to intent.dataString)
        assertFalse(intent.hasExtra("sms_body"))
    }

    @Test
    fun anAppMethodOpensItsRowInTheAppThenAnyViewerThenTheAppItself() {
        assertTrue(PhoneLauncher.openContactMethod(context, whatsapp))
        val own = app.nextStartedActivity
        assertEquals("com.whatsapp" to "content://com.android.contacts/data/5", own.`package` to own.dataString)
        // Without a data row id the method returns false and starts nothing.
        assertFalse(PhoneLauncher.openContactMethod(context, whatsapp.copy(dataRowId = null)))
        assertNull(app.nextStartedActivity)

        // From here no intent resolves unless an activity for it is registered, so with no handler
        // at all the call fails.
        app.checkActivities(true)
        assertFalse(PhoneLauncher.openContactMethod(context, whatsapp))
        val pm = shadowOf(context.packageManager)
        val main = ComponentName("com.whatsapp", "com.whatsapp.Main")
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // With only a launcher activity registered for com.whatsapp, the fallback starts that main
        // component.
        assertTrue(PhoneLauncher.openContactMethod(context, whatsapp))
        assertEquals(main, app.nextStartedActivity.component)

        val viewer = ComponentName("com.viewer", "com.viewer.View")
        pm.addActivityIfNotPresent(viewer)
        pm.addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataType(whatsapp.mimeType!!)
        })
        // Once a viewer for the MIME type exists, a plain ACTION_VIEW with no package is started
        // instead of the launcher entry.
        assertTrue(PhoneLauncher.openContactMethod(context, whatsapp))
        val generic = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to null, generic.action to generic.`package`)
    }
}
