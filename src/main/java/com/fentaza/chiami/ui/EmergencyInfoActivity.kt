package com.fentaza.chiami.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.core.OwnerInfoStore
import com.fentaza.chiami.R

/** The owner's emergency information, to read: the name and the filled fields of the owner's card. */
class EmergencyInfoActivity : BaseActivity() {
    companion object {
        /** Its one button closes it. */
        @JvmStatic fun onButtonClick(a: EmergencyInfoActivity, view: View) = a.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_emergency_info)
        setContentView(R.layout.emergency_info)
        findViewById<View>(R.id.emergencyCloseButton)!!.setOnClickListener(ActivityClickListener(3, this))
        val info = OwnerInfoStore.loadOwnerInfo(this)
        findViewById<TextView>(R.id.emergencyName)!!.text = info.name
        showOwnerEntries(findViewById<android.widget.LinearLayout>(R.id.emergencyEntries)!!, info, null)
    }
}
