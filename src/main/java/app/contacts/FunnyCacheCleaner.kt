package app.contacts

import android.content.Context
import java.io.File

/*
 * Deletes the files in the app's "funny" folder whose names start with
 * the given id followed by an underscore.
 */
class FunnyCacheCleaner(
    private val context: Context,
    private val faceId: Long,
) {
    suspend fun clean() {
        val dir = File(context.applicationContext.filesDir, "funny")
        if (!dir.exists()) dir.mkdirs()
        for (f in dir.listFiles().orEmpty()) {
            // The underscore keeps id 12 from removing files of id 123. Failed deletes are
            // ignored.
            if (f.name.startsWith("${faceId}_")) f.delete()
        }
    }
}
