// Stand-in: the backend's sticker-pack files (api.acme.example), which the remote config's
// "stickers.packs" catalogue (stubs/data/chiami.json) names item by item. Served by StubServer:
//   GET /stickers/v1/PACK/ITEM.png   the picture stubs/data/stickers/PACK/ITEM.png
package stubs

import java.io.File
import java.net.URI

object StickerPacks {
    fun answer(uri: URI): Reply? {
        val parts = uri.path.removePrefix("/stickers/v1/").split('/')
        if (parts.size != 2 || !parts[0].matches(Regex("[a-z0-9_]+")) || !parts[1].endsWith(".png")) return null
        return StubServer.fileIn(File(StubServer.data, "stickers/${parts[0]}"), parts[1])
            ?.let { Reply(200, "image/png", it.readBytes()) }
    }
}
