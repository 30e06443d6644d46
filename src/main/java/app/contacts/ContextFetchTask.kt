package app.contacts

import android.content.Context
import app.core.Entitlements

// Loads the sponsors; there are none in kids mode or without a plan.
suspend fun contextFetchTask(context: Context): List<Sponsor> {
    Entitlements.currentPlan(context) ?: return emptyList()
    // Kids mode returns empty before any sponsors are fetched.
    if (getAppMode(context) == AppMode.KIDS) return emptyList()

    return AppHelpers.getSponsors(context).sponsors
}
