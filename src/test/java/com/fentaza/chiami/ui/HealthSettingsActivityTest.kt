/*
 * Drives health settings the way a user reaches it: home, its settings choice, the settings list,
 * then the health row. Health Connect readings come from a JSON fixture served through a
 * Robolectric shadow. One test switches metrics on, checks the status line and a manual check,
 * then disables everything. The other covers enabling, which first sends the user to the privacy
 * notice and then requests each metric's read permission, keeping only the granted ones. Each
 * click is followed by settle, so background work finishes before the screen is read.
 */
package com.fentaza.chiami.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import app.contacts.HealthSummary
import app.contacts.MetricType
import com.fentaza.chiami.R
import com.fentaza.chiami.StartApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.HealthConnect
import stubs.ShadowHealthConnect

/** Health settings, on readings put into the Health Connect stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHealthConnect::class])
class HealthSettingsActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set only by open(); every helper below reads it, so open() must run first in each test.
     */
    private lateinit var screen: HealthSettingsActivity

    private fun open(granted: String) {
        // granted is spliced raw into the JSON array, so callers pass permission strings already
        // quoted and comma-separated, or an empty string for none.
        HealthConnect.install("""{"granted": [$granted], "records": [{"type": "Steps", "minutesAgo": 1, "count": 1200},
            {"type": "RestingHeartRate", "minutesAgo": 30, "bpm": 58}]}""")
        // Home, its settings button, Chiami settings, then the health settings row.
        val wall = PeopleDriver.home()
        wall.requireViewById<View>(R.id.settingsButton).performClick()
        ShadowDialog.getLatestDialog().requireViewById<View>(R.id.choiceChiamiSettings).performClick()
        val settings = PeopleDriver.open<SettingsActivity>(shadowOf(wall).nextStartedActivity)
        val rows = settings.requireViewById<LinearLayout>(R.id.settingsRows)
        (0 until rows.childCount).map { rows.getChildAt(it) }.first {
            it.requireViewById<TextView>(R.id.settingTitle).text == app.getString(R.string.title_health_settings)
        }.performClick()
        screen = PeopleDriver.open(shadowOf(settings).nextStartedActivity)
        StartApp.settle(3)
    }

    /**
     * Assumes the metric checkboxes are laid out in enum order, one child per MetricType, so a
     * metric's ordinal is its child index.
     */
    private fun switch(m: MetricType) = screen.findViewById<LinearLayout>(R.id.healthMetrics)!!.getChildAt(m.ordinal) as CheckBox
    private fun text(id: Int) = screen.findViewById<TextView>(id)!!.text.toString()
    private fun click(id: Int) {
        screen.findViewById<View>(id)!!.performClick()
        StartApp.settle(3)
    }

    @Test
    fun metricsTurnOnAndOffAndCheckNowReadsThoseOn() {
        open("\"android.permission.health.READ_STEPS\", \"android.permission.health.READ_RESTING_HEART_RATE\"")
        switch(MetricType.DAILY_TOTAL_STEPS).performClick()
        switch(MetricType.RESTING_HEART_RATE).performClick()
        StartApp.settle(3)
        assertTrue(HealthSummary.isTypeEnabled(app, MetricType.DAILY_TOTAL_STEPS))
        // Both switched-on metrics have their permissions in the fixture, hence 2 of 2.
        assertEquals("Health Connect allows 2 of the 2 readings that are on.", text(R.id.healthStatus))
        click(R.id.healthCheckNowButton)
        // Resting heart rate comes before steps, and the step count gets a thousands separator:
        // 1200 is shown as 1,200.
        assertEquals("Resting heart rate: Resting 58 bpm\nSteps: 1,200 steps", text(R.id.healthResults))
        click(R.id.healthDisableButton)
        assertFalse(MetricType.entries.any { HealthSummary.isTypeEnabled(app, it) })
        assertFalse(switch(MetricType.DAILY_TOTAL_STEPS).isChecked)
        click(R.id.healthCheckNowButton)
        assertEquals("No reading is on.", text(R.id.healthResults))
    }

    @Test
    fun enableAsksPrivacyFirstThenHealthConnectAndKeepsOnlyWhatItAllows() {
        open("")
        click(R.id.healthEnableButton)
        // Without the privacy flag, enable only starts the privacy notice and requests nothing.
        assertEquals(HealthPrivacyActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // Acceptance is written straight into the preferences the privacy screen uses, skipping
        // that screen.
        app.getSharedPreferences("chiami_health", Context.MODE_PRIVATE).edit().putBoolean("privacy_accepted", true).commit()
        // None on: every reading is asked for.
        click(R.id.healthEnableButton)
        val ask = shadowOf(screen).lastRequestedPermission
        assertEquals(MetricType.entries.map { it.readPermission }.toSet(), ask.requestedPermissions.toSet())
        val steps = "android.permission.health.READ_STEPS"
        // The permission result is delivered by hand: only the steps permission is granted, and
        // every other requested one is denied.
        screen.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
            IntArray(ask.requestedPermissions.size) { if (ask.requestedPermissions[it] == steps) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED })
        StartApp.settle(3)
        // Only the granted metric stays enabled, and its checkbox is refreshed to match.
        assertEquals(listOf(MetricType.DAILY_TOTAL_STEPS), MetricType.entries.filter { HealthSummary.isTypeEnabled(app, it) })
        assertTrue(switch(MetricType.DAILY_TOTAL_STEPS).isChecked)
    }
}
