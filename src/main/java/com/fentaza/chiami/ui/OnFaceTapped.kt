/*
 * Function object passing each face on to the activity's onFaceTapped.
 */
package com.fentaza.chiami.ui

import app.contacts.Face

internal class OnFaceTapped(private val receiver: FaceWallActivity) : (Face) -> Unit {
    override fun invoke(face: Face) {
        receiver.onFaceTapped(face)
    }
}
