package com.fentaza.chiami.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.contacts.website
import android.os.Looper
import android.widget.TextView
import android.view.View
import app.core.Entitlements
import com.fentaza.chiami.R
import com.fentaza.chiami.StartApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The plan offer as the home screen opens it once the free week is over; the website (stubs/) starts unpaid. */
@RunWith(RobolectricTestRunner::class)
class SubscribeActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The website is asked off the main thread. */
    private fun until(done: () -> Boolean) = PeopleDriver.waitFor(200, done)

    /** The next page the offer opened for a result (the home screen's own requests are passed over). */
    private fun opened(offer: SubscribeActivity) =
        generateSequence { shadowOf(offer).nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_VIEW }

    @After
    fun resetWebsite() = website("DELETE")

    @Test
    fun thePlanLockLiftsOnlyOnceTheWebsiteHasAPaidPlan() {
        stubs.StubServer.start()
        // The free week started eight days ago.
        app.getSharedPreferences("chiami_entitlement", Context.MODE_PRIVATE).edit()
            .putLong("plan_started_at", System.currentTimeMillis() - 8 * 86_400_000L).commit()
        val home = Robolectric.buildActivity(FaceWallActivity::class.java, StartApp.launcherIntent()).setup().get()
        val lock = generateSequence { shadowOf(home).nextStartedActivity }.first { it.component?.className == SubscribeActivity::class.java.name }
        val offer = Robolectric.buildActivity(SubscribeActivity::class.java, lock).setup().get()

        offer.findViewById<View>(R.id.subscribeMonthlyButton)!!.performClick()
        val checkout = opened(offer)
        assertEquals("https://nimbo.example/subscribe/monthly", checkout.intent.dataString)
        shadowOf(offer).receiveResult(checkout.intent, Activity.RESULT_CANCELED, null)
        val noPlan = { ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text == offer.getString(R.string.subscribe_no_plan) } }
        until { noPlan() != null }
        // Nothing was paid: the offer stays and says so.
        assertFalse(offer.isFinishing)
        assertFalse(Entitlements.hasPlan(offer))

        website("POST", """{"subscription": {"expires": "2099-01-01T00:00:00Z"}}""")
        (noPlan() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val signIn = opened(offer)
        assertEquals("https://nimbo.example/sign-in", signIn.intent.dataString)
        shadowOf(offer).receiveResult(signIn.intent, Activity.RESULT_OK, null)
        until { offer.isFinishing }
        assertTrue(Entitlements.hasPlan(offer))
    }
}
