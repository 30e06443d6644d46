/*
 * Deletes each file in the private funny folder whose absolute path is not a face's funnyPath. It
 * compares absolute paths, the form saveFunnyFace returns, and yields null when the folder cannot
 * be listed.
 */
package app.contacts

import android.content.Context
import android.util.Log
import java.io.File

fun tidyFunnyFaces(faces: List<Face>, context: Context): Any? {
    return try {
        val keep = faces.mapNotNull { it.look.funnyPath }.toHashSet()
        val dir = File(context.applicationContext.filesDir, "funny")
        if (!dir.exists()) dir.mkdirs()
        val existing = dir.listFiles() ?: return null
        for (file in existing) {
            if (file.absolutePath !in keep) file.delete()
        }
        Unit
    } catch (e: Exception) {
        Log.w("Chiami/FunnyStore", "Could not tidy funny faces", e)
    }
}
