package com.fentaza.chiami.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.contacts.HealthLoader
import app.contacts.HealthSummary
import app.contacts.MarketItem
import com.fentaza.chiami.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The full list of health readings, opened from the home screen's health row. */
class HealthReadingsActivity : BaseActivity() {

    companion object {
        /** The one button: health settings. */
        @JvmStatic fun onButtonClick(a: HealthReadingsActivity, view: View) {
            a.startActivity(Intent(a, HealthSettingsActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_health_readings)
        setContentView(R.layout.health_readings)
        findViewById<View>(R.id.healthSettingsButton)!!.setOnClickListener(ActivityClickListener(5, this))
    }

    /** Read again on every return, so settings changed meanwhile show at once. */
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch { show(withContext(Dispatchers.IO) { HealthLoader(this@HealthReadingsActivity).load() }) }
    }

    /** One line a reading: its name, value and trend, and how long ago it was recorded. */
    private fun show(items: List<MarketItem>) {
        val list = findViewById<LinearLayout>(R.id.healthReadingsList)!!
        list.removeAllViews()
        findViewById<View>(R.id.healthReadingsEmpty)!!.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        for (item in items) {
            val age = HealthSummary.timeSince(this, item.timestamp, false)
            list.addView(TextView(this).apply {
                textSize = 20f
                setPadding(0, 16, 0, 16)
                setTextColor(getColor(if (item.stale || item.value == null) R.color.text_gray else R.color.text_gray_dark))
                text = listOfNotNull(item.label + ":", item.value ?: getString(R.string.health_no_reading), item.trend).joinToString(" ") +
                    (age?.let { "\n$it" } ?: "")
            })
        }
    }
}
