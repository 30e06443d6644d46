package com.fentaza.chiami.ui

/** The full list of health readings, opened from the home screen's health row. */
class HealthReadingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        throw NotImplementedError("issue 11")
    }
}
