/*
 * Checks the plan logic kept in the "chiami_entitlement" preferences. The first query records
 * plan_started_at, and from that start a seven-day trial counts as the MONTHLY plan. After the
 * trial, a web_expires time still in the future keeps the plan, and one in the past removes it.
 * The tests write these longs directly, as offsets from the current clock.
 */
package app.core

import android.app.Application
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EntitlementsTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("chiami_entitlement", Context.MODE_PRIVATE)
    /**
     * Milliseconds in one day, 24 * 60 * 60 * 1000.
     */
    private val day = 86_400_000L

    @Test
    fun theFirstQueryStartsTheFreeWeekAndKeepsItsStart() {
        val before = System.currentTimeMillis()
        // With nothing stored, this call is what writes plan_started_at, so it has to run before
        // the start is read back.
        assertEquals(Plan.MONTHLY, Entitlements.currentPlan(context))
        val start = prefs.getLong("plan_started_at", 0L)
        assertTrue(start >= before)
        assertEquals(start, Entitlements.planStartMillis(context))
        assertTrue(Entitlements.hasEntitlement(context))
    }

    @Test
    fun theTrialEndsAfterSevenDays() {
        prefs.edit().putLong("plan_started_at", System.currentTimeMillis() - 6 * day).commit()
        assertTrue(Entitlements.hasPlan(context))
        // Six days back is still inside the trial. Seven days plus one minute is just past its
        // end, so every check reports no plan.
        prefs.edit().putLong("plan_started_at", System.currentTimeMillis() - 7 * day - 60_000L).commit()
        assertNull(Entitlements.currentPlan(context))
        assertFalse(Entitlements.hasPlan(context))
        assertFalse(Entitlements.hasEntitlement(context))
    }

    @Test
    fun aRunningWebSubscriptionCountsAfterTheTrial() {
        // The trial ended long ago, but a web_expires a day ahead still gives MONTHLY. Moving it
        // one minute into the past gives null.
        prefs.edit().putLong("plan_started_at", System.currentTimeMillis() - 30 * day)
            .putLong("web_expires", System.currentTimeMillis() + day).commit()
        assertEquals(Plan.MONTHLY, Entitlements.currentPlan(context))
        prefs.edit().putLong("web_expires", System.currentTimeMillis() - 60_000L).commit()
        assertNull(Entitlements.currentPlan(context))
    }
}
