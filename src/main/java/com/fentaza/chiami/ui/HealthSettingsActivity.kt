package com.fentaza.chiami.ui

import android.view.View
import app.contacts.MarketItem

/** Health readings on or off, Health Connect permissions and a check now. */
class HealthSettingsActivity : BaseActivity() {
    companion object {
        @JvmStatic fun onCheckNowClicked(a: HealthSettingsActivity, view: View): Unit = throw NotImplementedError("issue 11")
        @JvmStatic fun onPrivacyClicked(a: HealthSettingsActivity, view: View): Unit = throw NotImplementedError("issue 11")
        @JvmStatic fun onEnableClicked(a: HealthSettingsActivity, view: View): Unit = throw NotImplementedError("issue 11")
        @JvmStatic fun onDisableClicked(a: HealthSettingsActivity, view: View): Unit = throw NotImplementedError("issue 11")
        @JvmStatic fun onHealthPermissionsResult(a: HealthSettingsActivity, granted: Set<String>): Unit = throw NotImplementedError("issue 11")
        /** One reading loaded by a check now. */
        @JvmStatic fun onItemLoaded(a: HealthSettingsActivity, item: MarketItem): Any = throw NotImplementedError("issue 11")
    }
}
