package com.fentaza.chiami.ui

import android.graphics.Bitmap
import app.contacts.Face
import app.core.FunnyPaths

// Contact photo (or a drawn initial when there is none) and the saved funny face,
// the latter only if it lies in the app's own folder.
suspend fun loadFaceBitmaps(studio: FunnyFaceStudio, face: Face): Pair<Bitmap?, Bitmap?> {
    // Initials also stand in when decodeSquare returns null for an existing path.
    val real = face.photoPath?.let { studio.decodeSquare(it) } ?: studio.initialsPicture(face)
    // A saved path outside the app's folder counts as no saved face.
    val saved = face.look.funnyPath?.takeIf { FunnyPaths.isInFunnyDir(studio.activity, it) }
        ?.let { studio.decodeSquare(it) }
    return real to saved
}
