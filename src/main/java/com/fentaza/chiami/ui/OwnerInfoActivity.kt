package com.fentaza.chiami.ui

/**
 * The owner's card (OwnerInfoStore): name, photo, emergency contacts and medical details, with
 * calls to an emergency contact or the doctor and an edit button (OwnerInfoEditActivity).
 * Opened by the owner banner.
 */
class OwnerInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        throw NotImplementedError("issue 8")
    }
}
