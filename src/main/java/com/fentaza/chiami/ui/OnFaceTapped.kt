package com.fentaza.chiami.ui

import app.contacts.Face

/**
 * Function object passing each tapped face to the activity's onFaceTapped.
 */
internal class OnFaceTapped(private val receiver: FaceWallActivity) : (Face) -> Unit {
    override fun invoke(p1: Face) {
        receiver.onFaceTapped(p1)
    }
}
