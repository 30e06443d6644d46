package com.fentaza.chiami.ui

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.contacts.HealthSummary
import app.contacts.MetricType
import com.fentaza.chiami.R
import com.fentaza.chiami.StartApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.HealthConnect
import stubs.ShadowHealthConnect

/** The readings screen as the home row opens it, on readings put into the Health Connect stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHealthConnect::class])
class HealthReadingsActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun listsEachReadingWithTrendAndAgeThenOpensSettings() {
        // Weight is on but not allowed in Health Connect, so it has no reading.
        HealthConnect.install("""{"granted": ["android.permission.health.READ_BLOOD_GLUCOSE", "android.permission.health.READ_BODY_TEMPERATURE"], "records": [
            {"type": "BodyTemperature", "minutesAgo": 30, "celsius": 37.8},
            {"type": "BloodGlucose", "minutesAgo": 12, "mmolPerL": 5.0}, {"type": "BloodGlucose", "minutesAgo": 2, "mmolPerL": 6.0},
            {"type": "Weight", "minutesAgo": 60, "kg": 70}]}""")
        listOf(MetricType.BLOOD_GLUCOSE, MetricType.BODY_WEIGHT, MetricType.BODY_TEMPERATURE).forEach { HealthSummary.setTypeEnabled(app, it, true) }
        val screen = Robolectric.buildActivity(HealthReadingsActivity::class.java, Intent(app, HealthReadingsActivity::class.java)).setup().get()
        StartApp.settle(5)
        val list = screen.findViewById<LinearLayout>(R.id.healthReadingsList)!!
        // 90 to 108 mg/dL in 10 minutes rises faster than 1 a minute: the up arrow.
        assertEquals("Blood glucose: 108 mg/dL \u2191\n2 minutes ago", (list.getChildAt(0) as TextView).text.toString())
        assertEquals("Body weight: no reading", (list.getChildAt(1) as TextView).text.toString())
        // A slight fever keeps its tenths.
        assertEquals("Body temperature: 37.8\u00b0\n30 minutes ago", (list.getChildAt(2) as TextView).text.toString())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.healthReadingsEmpty)!!.visibility)
        screen.findViewById<View>(R.id.healthSettingsButton)!!.performClick()
        assertEquals(HealthSettingsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
