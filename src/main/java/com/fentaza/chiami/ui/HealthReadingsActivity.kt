package com.fentaza.chiami.ui

import android.view.View

/** The full list of health readings, opened from the home screen's health row. */
class HealthReadingsActivity : BaseActivity() {

    companion object {
        @JvmStatic fun onButtonClick(a: HealthReadingsActivity, view: View): Unit = throw NotImplementedError("issue 11")
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // A plain screen that opens; its own views come with issue 11.
        setTitle(com.fentaza.chiami.R.string.title_health_readings)
        setContentView(android.widget.TextView(this).apply { text = title })
    }
}
