/*
 * Function object handing each face to the activity's openFaceSettings; returns Unit.
 */
package com.fentaza.chiami.ui

import app.contacts.Face

internal class OpenFaceSettings(private val receiver: FaceWallActivity) : (Face) -> Unit {
    override fun invoke(face: Face) {
        receiver.openFaceSettings(face)
    }
}
