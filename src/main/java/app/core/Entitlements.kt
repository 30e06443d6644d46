package app.core

import android.content.Context
import android.content.ContextWrapper

// ── FREE TRIAL + LICENSE ──────────────────────────────────────────────────────
// Entitlement comes from (a) a web subscription that has not yet expired, or
// (b) the one-week free trial that starts with the first plan.

// The start of the one-week free trial (= the start of the first plan).
// 0 = unknown → start the trial now and remember it.
internal fun Context.planStartedAt(): Long = applicationContext
    .getSharedPreferences("chiami_entitlement", Context.MODE_PRIVATE)
    .run {
        // 0 means no start was ever recorded. The first call stores the current time, so the trial
        // starts on first query.
        var started = getLong("plan_started_at", 0L)
        if (started == 0L) {
            started = System.currentTimeMillis()
            edit().putLong("plan_started_at", started).apply()
        }
        started
    }

// The plan the user currently has, or null when none is active. A running web
// subscription and the free week both count as monthly.
internal fun Context.currentPlan(): Plan? = when {
    // A stored web expiry later than now counts as active before the trial is checked.
    applicationContext.getSharedPreferences("chiami_entitlement", Context.MODE_PRIVATE)
        .getLong("web_expires", 0L) > System.currentTimeMillis() -> Plan.MONTHLY
    // 604 800 000 ms = one week.
    planStartedAt() + 604_800_000L > System.currentTimeMillis() -> Plan.MONTHLY
    else -> null
}

/**
 * True during a running web subscription or the first week.
 */
internal val ContextWrapper.hasEntitlement: Boolean get() = currentPlan() != null

/** The plans a user can hold; the web subscription and the free week are both monthly. */
enum class Plan { MONTHLY }

/** The entitlement checks above, called with the context as an argument. */
object Entitlements {
    @JvmStatic fun currentPlan(context: Context): Plan? = context.currentPlan()
    @JvmStatic fun hasEntitlement(context: ContextWrapper): Boolean = context.hasEntitlement
    @JvmStatic fun hasPlan(context: ContextWrapper): Boolean = context.hasEntitlement
    @JvmStatic fun planStartMillis(context: Context): Long = context.planStartedAt()
}
