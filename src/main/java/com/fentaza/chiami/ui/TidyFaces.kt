package com.fentaza.chiami.ui

import app.contacts.Face
import app.contacts.tidyFunnyFaces
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Runs the face tidy-up off the calling thread; the result is not used.
suspend fun tidyFaces(studio: FunnyFaceStudio, faces: List<Face>) {
    withContext(Dispatchers.Default) {
        // Dispatchers.Default suits CPU work; the caller still suspends until tidying finishes.
        tidyFunnyFaces(faces, studio.activity)
    }
}
