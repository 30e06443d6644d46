/*
 * Function object returning the activity's describeFace string for each face.
 */
package com.fentaza.chiami.ui

import app.contacts.Face

internal class DescribeFace(private val receiver: FaceWallActivity) : (Face) -> String {
    override fun invoke(face: Face) = receiver.describeFace(face)
}
