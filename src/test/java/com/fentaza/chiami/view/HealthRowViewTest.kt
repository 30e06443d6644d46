/*
 * Checks the home screen's health row against readings fed to HealthConnect through
 * ShadowHealthConnect. home() installs the granted permissions and two records, enables the
 * matching metric types, starts StubServer, and settles before returning the activity. One test
 * reads the row's text and follows its click to HealthReadingsActivity; the other shows that EASY
 * mode hides the row.
 */
package com.fentaza.chiami.view

import android.content.Context
import android.view.View
import android.widget.TextView
import app.contacts.HealthSummary
import app.contacts.MetricType
import com.fentaza.chiami.R
import com.fentaza.chiami.StartApp
import com.fentaza.chiami.ui.FaceWallActivity
import com.fentaza.chiami.ui.HealthReadingsActivity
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
import stubs.StubServer

/** The home screen's health row, on readings put into the Health Connect stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHealthConnect::class])
class HealthRowViewTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun home(): FaceWallActivity {
        // Glucose of 5.5 mmol/L taken 3 minutes ago and 1200 steps taken 1 minute ago, with both
        // read permissions granted.
        HealthConnect.install("""{"granted": ["android.permission.health.READ_BLOOD_GLUCOSE", "android.permission.health.READ_STEPS"],
            "records": [{"type": "BloodGlucose", "minutesAgo": 3, "mmolPerL": 5.5}, {"type": "Steps", "minutesAgo": 1, "count": 1200}]}""")
        // Each metric type must be enabled as well as granted before it can show.
        listOf(MetricType.BLOOD_GLUCOSE, MetricType.DAILY_TOTAL_STEPS).forEach { HealthSummary.setTypeEnabled(app, it, true) }
        StubServer.start()
        val home = Robolectric.buildActivity(FaceWallActivity::class.java, StartApp.launcherIntent()).setup().get()
        // Lets the background read finish and reach the row.
        StartApp.settle(5)
        return home
    }

    @Test
    fun readingsShowOnTheHomeRowWhichOpensTheReadings() {
        val home = home()
        val row = home.findViewById<HealthRowView>(R.id.healthRow)!!
        assertEquals(View.VISIBLE, row.visibility)
        // Glucose in mg/dL (US locale) with its age; steps are a daily total, shown without one.
        assertEquals("Glucose 99 \u00b7 3m   Steps 1,200", (row.getChildAt(0) as TextView).text.toString())
        // 5.5 mmol/L shows as 99 mg/dL above; a click on the row opens the readings page.
        row.performClick()
        assertEquals(HealthReadingsActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun easyModeHidesTheRow() {
        // commit writes synchronously, before home() builds the activity that reads the mode.
        app.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE).edit().putString("app_mode", "EASY").commit()
        // GONE rather than INVISIBLE, so the row takes no space either.
        assertEquals(View.GONE, home().findViewById<View>(R.id.healthRow)!!.visibility)
    }
}
