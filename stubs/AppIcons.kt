// Stand-in: the backend's app icons (api.acme.example) that the remote config's "chiami_apps" and
// "kids_games" entries name in their icon_url. Served by StubServer:
//   GET /icons/v1/NAME.png   the picture stubs/data/icons/NAME.png
package stubs

import java.io.File
import java.net.URI

object AppIcons {
    fun answer(uri: URI): Reply? {
        val name = uri.path.removePrefix("/icons/v1/")
        if (!name.matches(Regex("[a-z0-9_]+\\.png"))) return null
        return StubServer.fileIn(File(StubServer.data, "icons"), name)?.let { Reply(200, "image/png", it.readBytes()) }
    }
}
