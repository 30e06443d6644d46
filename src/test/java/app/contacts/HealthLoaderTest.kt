package app.contacts

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.HealthConnect
import stubs.ShadowHealthConnect

/** The loader's stale rules, on readings put into the Health Connect stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHealthConnect::class])
class HealthLoaderTest {
    @Test
    fun glucoseGoesStaleAfterHalfAnHourOthersAfterADayDailyTotalsNever() {
        val app = RuntimeEnvironment.getApplication()
        HealthConnect.install("""{"granted": ["android.permission.health.READ_BLOOD_GLUCOSE", "android.permission.health.READ_WEIGHT",
            "android.permission.health.READ_HEART_RATE", "android.permission.health.READ_STEPS"], "records": [
            {"type": "BloodGlucose", "minutesAgo": 40, "mmolPerL": 5.5}, {"type": "Weight", "minutesAgo": 1500, "kg": 70},
            {"type": "HeartRate", "minutesAgo": 600, "bpm": 70}, {"type": "Steps", "minutesAgo": 1, "count": 10}]}""")
        // The items come back in this order, so the two lists below correspond position by
        // position.
        val on = listOf(MetricType.BLOOD_GLUCOSE, MetricType.BODY_WEIGHT, MetricType.DAILY_TOTAL_STEPS, MetricType.HEART_RATE)
        on.forEach { HealthSummary.setTypeEnabled(app, it, true) }
        val items = runBlocking { HealthLoader(app).load() }
        assertEquals(on, items.map { it.type })
        // Glucose at 40 minutes is past half an hour and weight at 1500 minutes is past a day
        // (1440), so both are stale; heart rate at 600 minutes is fresh, and the step total is
        // never stale.
        assertEquals(listOf(true, true, false, false), items.map { it.stale })
    }
}
