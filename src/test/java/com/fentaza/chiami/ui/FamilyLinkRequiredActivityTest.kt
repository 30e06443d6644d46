/*
 * Opens the home screen in Kids mode and takes the Family Link gate it starts. It sets app_mode to
 * KIDS in chiami_settings, lets the home screen settle, then searches its started-for-result
 * intents for the one aimed at FamilyLinkRequiredActivity. Built from that intent, the gate hides
 * its open button, and its install button points to a store page. Closing the gate must finish it
 * with RESULT_CANCELED. That result is passed back to the home screen by hand, after which the
 * stored mode must be STANDARD.
 */
package com.fentaza.chiami.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import app.contacts.AppMode
import app.contacts.getAppMode
import com.fentaza.chiami.R
import com.fentaza.chiami.StartApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Family Link gate as the home screen opens it in Kids mode. */
@RunWith(RobolectricTestRunner::class)
class FamilyLinkRequiredActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun closingTheGateSwitchesTheHomeScreenBackToStandardMode() {
        stubs.StubServer.start()
        // commit writes synchronously, so the mode is stored before the home screen reads it.
        app.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE).edit().putString("app_mode", "KIDS").commit()
        val home = Robolectric.buildActivity(FaceWallActivity::class.java, StartApp.launcherIntent()).setup().get()
        StartApp.settle(3)
        // Reads started intents one by one until one names the gate. When the queue is empty, the
        // next call returns null and the sequence ends, so first throws NoSuchElementException if
        // the gate was never started.
        val asked = generateSequence { shadowOf(home).nextStartedActivityForResult }
            .first { it.intent.component?.className == FamilyLinkRequiredActivity::class.java.name }
        val gate = Robolectric.buildActivity(FamilyLinkRequiredActivity::class.java, asked.intent).setup().get()
        // Family Link is not on this phone: it can only be installed, from the store.
        assertEquals(View.GONE, gate.findViewById<View>(R.id.familyLinkOpenButton)!!.visibility)
        gate.findViewById<View>(R.id.familyLinkInstallButton)!!.performClick()
        // The install button opens the store page for the Family Link helper package.
        assertEquals("market://details?id=com.google.android.apps.kids.familylinkhelper", shadowOf(gate).nextStartedActivity.dataString)

        gate.findViewById<View>(R.id.familyLinkCloseButton)!!.performClick()
        assertTrue(gate.isFinishing)
        val result = shadowOf(gate)
        assertEquals(Activity.RESULT_CANCELED, result.resultCode)
        // receiveResult hands the home screen the gate's result code and intent, under the
        // original request.
        shadowOf(home).receiveResult(asked.intent, result.resultCode, result.resultIntent)
        assertEquals(AppMode.STANDARD, getAppMode(app))
    }
}
