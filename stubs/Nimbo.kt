// Stand-in: nimbo.example, the app's own site, whose pages (the first-party games under /play/, the
// plan checkout /subscribe/<plan> and /sign-in, which take no payment and sign no one in) the app
// opens; the app's code fetches nothing else there. Served by StubServer:
// GET /PATH sends the page stubs/data/nimbo/PATH.html.
package stubs

import java.io.File
import java.net.URI

object Nimbo {
    fun answer(uri: URI): Reply? =
        StubServer.fileIn(File(StubServer.data, "nimbo"), uri.path.trim('/') + ".html")
            ?.let { Reply(200, "text/html; charset=utf-8", it.readBytes()) }
}
