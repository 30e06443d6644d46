package com.fentaza.chiami.ui

import android.view.View
import app.contacts.Sponsor

/** The list of sponsors (SponsorAdapter). */
class SponsorsActivity : BaseActivity() {
    companion object {
        @JvmStatic fun onButtonClick(a: SponsorsActivity, view: View): Unit = throw NotImplementedError("issue 9")
        @JvmStatic fun onSponsorClicked(a: SponsorsActivity, sponsor: Sponsor): Any = throw NotImplementedError("issue 9")
    }
}
