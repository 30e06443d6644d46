/*
 * Lets the user turn each health reading type on or off, ask Health Connect for read permission
 * and run a one-off check. Static companion handlers take clicks and permission results and call
 * back into the activity's private showMetrics and checkNow and its status and results views.
 * onCreate must assign those lateinit views before any handler runs. The on/off state lives in
 * HealthSummary's per-type flags, which the switches, enable, disable and permission-result paths
 * all write and showStatus reads back to count.
 */
package com.fentaza.chiami.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.lifecycle.lifecycleScope
import app.contacts.HealthLoader
import app.contacts.HealthSummary
import app.contacts.MarketItem
import app.contacts.MetricType
import com.fentaza.chiami.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Health readings on or off, Health Connect permissions and a check now. */
class HealthSettingsActivity : BaseActivity() {
    companion object {
        @JvmStatic fun onCheckNowClicked(a: HealthSettingsActivity, view: View) = a.checkNow()

        @JvmStatic fun onPrivacyClicked(a: HealthSettingsActivity, view: View) {
            a.startActivity(Intent(a, HealthPrivacyActivity::class.java))
        }

        /**
         * Asks Health Connect for the readings that are on (all of them when none is), once the
         * privacy notice is accepted.
         */
        @JvmStatic fun onEnableClicked(a: HealthSettingsActivity, view: View) {
            // Until the notice is accepted, the privacy screen opens instead and no flag is
            // written or permission requested.
            if (!HealthPrivacyActivity.isAccepted(a)) return onPrivacyClicked(a, view)
            // Without Health Connect only the status line changes; nothing is enabled.
            if (HealthSummary.getHealthSdkStatus(a) != HealthConnectClient.SDK_AVAILABLE) return a.status.setText(R.string.health_unavailable)
            // Example: with two types on, only those two are requested; with none on, every type
            // is switched on and requested.
            val on = MetricType.entries.filter { HealthSummary.isTypeEnabled(a, it) }.ifEmpty { MetricType.entries }
            on.forEach { HealthSummary.setTypeEnabled(a, it, true) }
            // The types are marked on before the request goes out, and the read permissions travel
            // as a set, so a permission shared by two types is asked once.
            a.permissions.launch(on.map { it.readPermission }.toSet())
        }

        /** Every reading off: the home row and the readings screen show none. */
        @JvmStatic fun onDisableClicked(a: HealthSettingsActivity, view: View) {
            MetricType.entries.forEach { HealthSummary.setTypeEnabled(a, it, false) }
            a.showMetrics()
        }

        /** Readings Health Connect refused stay off. */
        @JvmStatic fun onHealthPermissionsResult(a: HealthSettingsActivity, granted: Set<String>) {
            // Every type whose permission is missing is turned off, including types that were not
            // part of this request; if only one type's permission is granted, every other type
            // ends up off.
            MetricType.entries.filter { it.readPermission !in granted }.forEach { HealthSummary.setTypeEnabled(a, it, false) }
            a.showMetrics()
        }

        /** One reading loaded by a check now. */
        @JvmStatic fun onItemLoaded(a: HealthSettingsActivity, item: MarketItem): Any {
            val line = listOfNotNull(item.label + ":", item.value ?: a.getString(R.string.health_no_reading), item.trend).joinToString(" ")
            // The first line is written as is and later ones follow a newline, so the text has to
            // be empty when a check starts.
            a.results.text = if (a.results.text.isEmpty()) line else "${a.results.text}\n$line"
            return Unit
        }
    }

    /**
     * Assigned in onCreate; the handlers and showStatus read them, so they must not run before it.
     */
    private lateinit var status: TextView
    private lateinit var results: TextView

    /**
     * Registered as a field initializer, since a result launcher has to be registered before the
     * activity is started.
     */
    @Suppress("UNCHECKED_CAST")
    private val permissions = registerForActivityResult(
        PermissionController.createRequestPermissionResultContract(), BaseResultHandler(this, 3) as ActivityResultCallback<Set<String>>
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_health_settings)
        setContentView(R.layout.health_settings)
        status = findViewById(R.id.healthStatus)!!
        results = findViewById(R.id.healthResults)!!
        // Each button's position in this list is passed as its kind to
        // HealthSettingsClickListener, so reordering the list changes the kind each button
        // receives.
        listOf(R.id.healthCheckNowButton, R.id.healthPrivacyButton, R.id.healthEnableButton, R.id.healthDisableButton)
            .forEachIndexed { kind, id -> findViewById<View>(id)!!.setOnClickListener(HealthSettingsClickListener(this, kind)) }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilt on every resume so flag or permission changes made elsewhere show.
        showMetrics()
    }

    /** A switch a reading, and how many of those on Health Connect lets the app read. */
    private fun showMetrics() {
        val list = findViewById<LinearLayout>(R.id.healthMetrics)!!
        // Cleared first so repeated calls do not stack duplicate switches.
        list.removeAllViews()
        for (metric in MetricType.entries) list.addView(CheckBox(this).apply {
            setText(metric.nameRes)
            textSize = 18f
            // The state is set before the listener is attached, so filling in the box does not
            // write the flag back.
            isChecked = HealthSummary.isTypeEnabled(context, metric)
            setOnCheckedChangeListener { _, on -> HealthSummary.setTypeEnabled(context, metric, on); showStatus() }
        })
        showStatus()
    }

    private fun showStatus() {
        // Without Health Connect the permission count is skipped.
        if (HealthSummary.getHealthSdkStatus(this) != HealthConnectClient.SDK_AVAILABLE) return status.setText(R.string.health_unavailable)
        lifecycleScope.launch {
            val granted = HealthSummary.loadGrantedPermissions(this@HealthSettingsActivity)
            val on = MetricType.entries.filter { HealthSummary.isTypeEnabled(this@HealthSettingsActivity, it) }
            // Only types that are on are counted; e.g. three on with two granted shows 2 of 3.
            status.text = getString(R.string.health_allowed, on.count { it.readPermission in granted }, on.size)
        }
    }

    /** Reads every reading that is on, once, and lists each as it comes. */
    private fun checkNow() {
        // Results from an earlier check are cleared first.
        results.text = ""
        val onItem = ResultDispatcher(0, this)
        lifecycleScope.launch {
            // The load runs off the main thread; the results view is touched only after it
            // returns.
            val items = withContext(Dispatchers.IO) { HealthLoader(this@HealthSettingsActivity).load() }
            if (items.isEmpty()) results.setText(R.string.health_check_nothing)
            items.forEach { onItem.invoke(it) }
        }
    }
}
