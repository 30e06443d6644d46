/*
 * Records health-data consent in the chiami_health preferences and reports it to the caller as
 * RESULT_OK or RESULT_CANCELED. Declining also turns every metric type off through HealthSummary,
 * and isAccepted lets other code check the stored answer.
 */
package com.fentaza.chiami.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import app.contacts.HealthSummary
import app.contacts.MetricType
import com.fentaza.chiami.R

/** Asks consent before health readings are read. */
class HealthPrivacyActivity : BaseActivity() {
    companion object {
        private const val ACCEPTED = "privacy_accepted"

        /** Consent given: readings may be read. */
        @JvmStatic fun onAcceptClicked(a: HealthPrivacyActivity, view: View) {
            prefs(a).edit().putBoolean(ACCEPTED, true).apply()
            a.setResult(RESULT_OK)
            a.finish()
        }

        /** Consent refused: nothing is read, so every reading goes off. */
        @JvmStatic fun onDeclineClicked(a: HealthPrivacyActivity, view: View) {
            prefs(a).edit().putBoolean(ACCEPTED, false).apply()
            // Every MetricType entry is disabled, so nothing stays switched on after a refusal.
            MetricType.entries.forEach { HealthSummary.setTypeEnabled(a, it, false) }
            a.setResult(RESULT_CANCELED)
            a.finish()
        }

        /**
         * False until the user accepts, so no answer counts as refused.
         */
        fun isAccepted(context: Context): Boolean = prefs(context).getBoolean(ACCEPTED, false)

        private fun prefs(context: Context) = context.applicationContext.getSharedPreferences("chiami_health", Context.MODE_PRIVATE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_health_privacy)
        setContentView(R.layout.health_privacy)
        // Index 0 is accept and 1 is decline for HealthPrivacyClickListener.
        findViewById<View>(R.id.healthPrivacyAccept)!!.setOnClickListener(HealthPrivacyClickListener(this, 0))
        findViewById<View>(R.id.healthPrivacyDecline)!!.setOnClickListener(HealthPrivacyClickListener(this, 1))
    }
}
