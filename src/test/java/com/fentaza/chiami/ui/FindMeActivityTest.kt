/*
 * Checks the Find me screen, opened the way a user reaches it: from the home screen's safety card.
 * Location comes from the shadow LocationManager, which the tests use to switch providers on and
 * off and to push a fix. The first test seeds two emergency contacts as owner JSON and grants fine
 * location and SMS. It then feeds one GPS fix and checks the status text, the SMS, the share
 * chooser's text and the map link. The second test checks that denied permission, and then
 * disabled providers, each leave a fixed status text.
 */
package com.fentaza.chiami.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.telephony.SmsManager
import android.view.View
import android.widget.TextView
import com.fentaza.chiami.R
import com.fentaza.chiami.StartApp
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Find me as the safety card on the home screen opens it, with locations played by Robolectric's location manager. */
@RunWith(RobolectricTestRunner::class)
class FindMeActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadow of the application's LocationManager. Every test in this class controls location
     * through it.
     */
    private val locations = shadowOf(app.getSystemService(LocationManager::class.java))
    /**
     * The expected map URL. The fix 45.4642, 9.18998 appears with five decimals, so 45.4642 is
     * written as 45.46420.
     */
    private val link = "https://www.google.com/maps/search/?api=1&query=45.46420,9.18998"

    /**
     * Starts the stub server, opens and settles the home screen, and clicks the safety card. It
     * then builds Find me from the intent that click started, so each call gives a fresh screen.
     */
    private fun openFindMe(): FindMeActivity {
        stubs.StubServer.start()
        val home = Robolectric.buildActivity(FaceWallActivity::class.java, StartApp.launcherIntent()).setup()
        StartApp.settle(3)
        home.get().findViewById<View>(R.id.safetyCard)!!.performClick()
        return Robolectric.buildActivity(FindMeActivity::class.java, shadowOf(home.get()).nextStartedActivity).setup().get()
    }

    private fun status(a: FindMeActivity) = a.findViewById<TextView>(R.id.findMeLocation)!!.text.toString()
    private fun click(a: FindMeActivity, id: Int) = a.findViewById<View>(id)!!.performClick()

    @Test
    fun theCurrentLocationIsTextedToTheEmergencyContactsSharedAndShownOnTheMap() {
        // Two contacts are stored, Bo with a spaced number and Cy with 444.
        app.getSharedPreferences("chiami_owner", Context.MODE_PRIVATE).edit().putString("info_json", JSONObject().put("contacts",
            JSONArray().put(JSONObject().put("name", "Bo").put("phone", "333 111")).put(JSONObject().put("name", "Cy").put("phone", "444"))).toString()).commit()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val findMe = openFindMe()
        // Before any fix, the status reads as locating and the send button is disabled.
        assertEquals(findMe.getString(R.string.find_me_locating), status(findMe))
        assertFalse(findMe.findViewById<View>(R.id.findMeSendButton)!!.isEnabled)
        // A single GPS fix with 12 m accuracy, stamped with the current wall-clock and
        // elapsed-realtime time.
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 45.4642; longitude = 9.18998; accuracy = 12f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        StartApp.settle(2)
        // The coordinates show with five decimals and the accuracy as a whole number of metres.
        assertEquals("You are here: 45.46420,9.18998 (within 12 m)", status(findMe))

        // With SEND_SMS each contact gets the text directly.
        click(findMe, R.id.findMeSendButton)
        val sms = shadowOf(app.getSystemService(SmsManager::class.java))
        // lastSentTextMessageParams keeps only the last message sent, so only Cy's number 444 and
        // the text are checked here.
        assertEquals("444" to "This is where I am: $link", sms.lastSentTextMessageParams.let { it.destinationAddress to it.text })
        assertEquals(findMe.getString(R.string.find_me_sent), ShadowToast.getTextOfLatestToast())

        click(findMe, R.id.findMeShareButton)
        // The share button starts a chooser, and the ACTION_SEND intent with the text is inside
        // its EXTRA_INTENT.
        val share = shadowOf(findMe).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND to "This is where I am: $link", share.action to share.getStringExtra(Intent.EXTRA_TEXT))

        click(findMe, R.id.findMeMapButton)
        assertEquals(link, shadowOf(findMe).nextStartedActivity.dataString)
    }

    @Test
    fun withoutPermissionOrWithLocationOffNothingCanBeShared() {
        val denied = openFindMe()
        // The permission request the screen made when it started; it must include coarse location.
        val ask = shadowOf(denied).lastRequestedPermission
        assertTrue(ask.requestedPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION))
        // Answers that request with PERMISSION_DENIED for every permission asked, using an array
        // sized to match the request.
        denied.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(ask.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertEquals(denied.getString(R.string.find_me_no_permission), status(denied))

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        // Coarse location is now granted, but both GPS and network are off. This screen is built
        // directly, without an intent.
        val off = Robolectric.buildActivity(FindMeActivity::class.java).setup().get()
        StartApp.settle(1)
        assertEquals(off.getString(R.string.find_me_unavailable), status(off))
        // With no fix, the map button stays disabled.
        assertFalse(off.findViewById<View>(R.id.findMeMapButton)!!.isEnabled)
    }
}
