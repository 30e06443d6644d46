/*
 * Checks both answers on the health privacy screen. Each test builds a fresh activity, presses one
 * button and expects the activity to finish with a matching result code. Accepting records the
 * acceptance, while declining clears an earlier acceptance and turns every metric off.
 */
package com.fentaza.chiami.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.contacts.HealthSummary
import app.contacts.MetricType
import com.fentaza.chiami.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The health privacy notice, as health settings opens it. */
@RunWith(RobolectricTestRunner::class)
class HealthPrivacyActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * setup() runs the lifecycle so the layout exists before the button is looked up; the activity
     * must already be finishing right after the click.
     */
    private fun answer(button: Int): HealthPrivacyActivity {
        val screen = Robolectric.buildActivity(HealthPrivacyActivity::class.java, Intent(app, HealthPrivacyActivity::class.java)).setup().get()
        screen.findViewById<android.view.View>(button)!!.performClick()
        assertTrue(screen.isFinishing)
        return screen
    }

    @Test
    fun acceptLetsReadingsBeRead() {
        assertEquals(Activity.RESULT_OK, shadowOf(answer(R.id.healthPrivacyAccept)).resultCode)
        assertTrue(HealthPrivacyActivity.isAccepted(app))
    }

    @Test
    fun declineTurnsEveryReadingOff() {
        MetricType.entries.forEach { HealthSummary.setTypeEnabled(app, it, true) }
        // Acceptance is stored first, so the test shows that declining undoes it rather than
        // merely leaving it unset.
        app.getSharedPreferences("chiami_health", Context.MODE_PRIVATE).edit().putBoolean("privacy_accepted", true).commit()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(answer(R.id.healthPrivacyDecline)).resultCode)
        assertFalse(HealthPrivacyActivity.isAccepted(app))
        assertFalse(MetricType.entries.any { HealthSummary.isTypeEnabled(app, it) })
    }
}
