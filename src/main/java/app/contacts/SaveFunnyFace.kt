/*
 * Writes a face's bitmap as a JPEG into the app's private funny folder and returns the file's
 * absolute path, or null on failure. Each file is named by face id and save time, so a successful
 * save can remove that face's older pictures.
 */
package app.contacts

import android.graphics.Bitmap
import android.util.Log
import java.io.File
import java.io.FileOutputStream

fun saveFunnyFace(context: android.content.Context, faceId: Long, bitmap: Bitmap): String? {
    val dir = File(context.applicationContext.filesDir, "funny")
    if (!dir.exists()) dir.mkdirs()
    val file = File(dir, "${faceId}_${System.currentTimeMillis()}.jpg")
    try {
        FileOutputStream(file).use { out ->
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 92, out)) {
                throw IllegalStateException("compress failed")
            }
        }
        // Keep only the picture just saved for this face.
        val prefix = "${faceId}_"
        // The underscore in the prefix keeps face 1 from matching face 12's files, since "12_..."
        // does not start with "1_".
        dir.listFiles()?.forEach { existing ->
            if (existing.name.startsWith(prefix) && existing.name != file.name) existing.delete()
        }
        return file.absolutePath
    } catch (e: Exception) {
        Log.w("Chiami/FunnyStore", "Could not save a funny face", e)
        // Removes a partly written file so that no broken picture remains.
        file.delete()
        return null
    }
}
