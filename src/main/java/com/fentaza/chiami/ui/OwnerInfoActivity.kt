package com.fentaza.chiami.ui

import android.view.View

/**
 * The owner's card (OwnerInfoStore): name, photo, emergency contacts and medical details, with
 * calls to an emergency contact or the doctor and an edit button (OwnerInfoEditActivity).
 * Opened by the owner banner.
 */
class OwnerInfoActivity : BaseActivity() {

    companion object {
        @JvmStatic fun onEditClicked(a: OwnerInfoActivity, view: View): Unit = throw NotImplementedError("issue 8")
        @JvmStatic fun onBackClicked(a: OwnerInfoActivity, view: View) = a.finish()
        @JvmStatic fun onCallClicked(a: OwnerInfoActivity, view: View): Unit = throw NotImplementedError("issue 8")
        @JvmStatic fun onEntryClick(a: OwnerInfoActivity, entry: String, view: View): Unit = throw NotImplementedError("issue 8")
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // A plain screen that opens; its own views come with issue 8.
        setTitle(com.fentaza.chiami.R.string.title_owner_info)
        setContentView(android.widget.TextView(this).apply { text = title })
    }
}
