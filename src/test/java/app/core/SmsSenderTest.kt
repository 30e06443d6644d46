/*
 * Checks the sendSms extension on Context. With the SEND_SMS permission it sends to each number
 * through SmsManager, splits long texts into parts and starts no activity. Without the permission
 * it hands every recipient to the texting app in one SENDTO intent. No recipients, or no app that
 * can take the intent, gives FAILED.
 */
package app.core

import android.Manifest
import android.app.Application
import android.content.Intent
import android.telephony.SmsManager
import app.contacts.SmsResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SmsSenderTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val app = shadowOf(context)

    @Test
    fun withThePermissionEveryRecipientGetsTheTextDirectly() {
        app.grantPermissions(Manifest.permission.SEND_SMS)
        assertEquals(SmsResult.SENT_DIRECTLY, context.sendSms(listOf("111", "222"), "Help"))
        val sms = shadowOf(context.getSystemService(SmsManager::class.java))
        // The last recorded message went to "222", the last of the two recipients, so the list is
        // sent one number at a time.
        assertEquals("222" to "Help", sms.lastSentTextMessageParams.let { it.destinationAddress to it.text })
        assertEquals(SmsResult.SENT_DIRECTLY, context.sendSms(listOf("333"), "x".repeat(200)))
        // 200 characters go out as a multipart message of 160 and 40, since 160 characters is the
        // limit for a single plain SMS.
        assertEquals(listOf(160, 40), sms.lastSentMultipartTextMessageParams.parts.map { it.length })
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun withoutThePermissionTheTextingAppGetsAllRecipients() {
        assertEquals(SmsResult.HANDED_OFF, context.sendSms(listOf("111", "+39 222"), "Help"))
        val intent = app.nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        // Both recipients share one smsto URI, joined by ";" with the + and the space kept.
        assertEquals("smsto" to "111;+39 222", intent.data!!.scheme to intent.data!!.schemeSpecificPart)
        assertEquals("Help", intent.getStringExtra("sms_body"))
    }

    @Test
    fun noRecipientsOrNoTextingAppFails() {
        assertEquals(SmsResult.FAILED, context.sendSms(emptyList(), "Help"))
        // checkActivities(true) makes Robolectric throw when no activity resolves an intent, which
        // stands for a phone with no texting app.
        app.checkActivities(true)
        assertEquals(SmsResult.FAILED, context.sendSms(listOf("111"), "Help"))
        assertNull(app.nextStartedActivity)
    }
}
