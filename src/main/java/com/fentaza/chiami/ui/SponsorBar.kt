package com.fentaza.chiami.ui

import android.view.View

/** A strip that shows the sponsors in turn. */
class SponsorBar {
    companion object {
        @JvmStatic fun showNextSponsor(bar: SponsorBar): Unit = throw NotImplementedError("issue 9")
        @JvmStatic fun onBarClick(bar: SponsorBar, view: View): Unit = throw NotImplementedError("issue 9")
        @JvmStatic fun showSponsorText(bar: SponsorBar, text: String): Unit = throw NotImplementedError("issue 9")
    }
}
