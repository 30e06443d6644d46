package com.fentaza.chiami.ui

import android.view.View

/** The rows of the family members list (FamilyActivity). */
class FamilyAdapter {
    /** One member's row. */
    class Holder

    companion object {
        @JvmStatic fun onHolderClick(holder: Holder, adapter: FamilyAdapter, view: View): Unit = throw NotImplementedError("issue 10")
    }
}
