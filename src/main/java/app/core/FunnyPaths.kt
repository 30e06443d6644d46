package app.core

import android.content.Context
import java.io.File

/**
 * Whether [path] names a file directly inside the app's `funny` directory.
 * Both paths are canonicalized so `..` segments cannot escape the directory.
 */
fun isInFunnyDir(context: Context, path: String?): Boolean {
    // A null or empty path is never inside.
    if (path.isNullOrEmpty()) return false
    return try {
        // Only direct children match; a file in a subfolder of funny fails. Any I/O error gives
        // false.
        File(path).canonicalFile.parentFile ==
            File(context.applicationContext.filesDir, "funny")
                .also { if (!it.exists()) it.mkdirs() }.canonicalFile
    } catch (e: Exception) {
        false
    }
}

object FunnyPaths {
    @JvmStatic fun isInFunnyDir(context: Context, path: String?): Boolean = app.core.isInFunnyDir(context, path)
}
