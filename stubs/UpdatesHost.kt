// Stand-in: updates.example, where the app downloads its APK (UpdateManager.downloadApk). Served by
// StubServer: GET /download/FILE sends stubs/data/updates/FILE; /download/app.apk, the app's default
// address, sends the newest chiami-<versionCode>.apk there.
package stubs

import java.io.File
import java.net.URI

object UpdatesHost {
    private val folder: File get() = File(StubServer.data, "updates")

    /** The APK with the highest version code in stubs/data/updates, with that code. */
    fun newest(): Pair<Int, File>? =
        folder.listFiles().orEmpty().mapNotNull { f ->
            Regex("chiami-(\\d+)\\.apk").matchEntire(f.name)?.let { it.groupValues[1].toInt() to f }
        }.maxByOrNull { it.first }

    fun answer(uri: URI): Reply? {
        if (!uri.path.startsWith("/download/")) return null
        val name = uri.path.removePrefix("/download/")
        val file = if (name == "app.apk") newest()?.second else StubServer.fileIn(folder, name)
        return file?.let { Reply(200, "application/vnd.android.package-archive", it.readBytes()) }
    }
}
