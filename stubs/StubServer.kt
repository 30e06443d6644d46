// Stand-in: the one local HTTPS server that plays every outside host the app names, on port 443 of
// this machine. stubs/hosts points the names at 127.0.0.1 (-Djdk.net.hosts.file) and
// stubs/truststore.p12 trusts the server's own certificate (stubs/server.p12, one name per host),
// both set in pom.xml's surefire argLine, so the app keeps its https rules and never reaches the
// real hosts. Tests and the start harness call StubServer.start(); each host's answers are worked
// out from the request and the files in stubs/data:
//   api.acme.example, acme-backend.example  AcmeBackend.kt (config, latest.json, website sync)
//   updates.example                         UpdatesHost.kt (the APK download)
//   nimbo.example                           Nimbo.kt (the app's own web pages)
//   api.open-meteo.com                      OpenMeteo.kt (the current weather)
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.BindException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/** An answer: status, content type and body. */
class Reply(val status: Int, val type: String, val body: ByteArray) {
    constructor(status: Int, json: org.json.JSONObject) : this(status, "application/json", json.toString().toByteArray())
}

object StubServer {
    private const val RUNNING = "stubs.server"

    /** stubs/ (the system property stubs.dir, set in pom.xml; else relative to the working folder). */
    val dir: File get() = File(System.getProperty("stubs.dir") ?: "stubs")
    val data: File get() = File(dir, "data")

    /**
     * Starts the server once per JVM (Robolectric loads this class again in each sandbox, so the
     * flag is a system property). If port 443 is already taken by another run's server, that one
     * answers instead.
     */
    @JvmStatic
    @Synchronized
    fun start() {
        if (System.getProperty(RUNNING) != null) return
        val server = try {
            HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0)
        } catch (e: BindException) {
            System.err.println("stubs: port 443 is taken; using the server already there")
            System.setProperty(RUNNING, "elsewhere")
            return
        }
        val keys = KeyStore.getInstance("PKCS12")
        File(dir, "server.p12").inputStream().use { keys.load(it, "stubserver".toCharArray()) }
        val kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE").apply { init(keys, "stubserver".toCharArray()) }
        val tls = SSLContext.getInstance("TLS", "SunJSSE").apply { init(kmf.keyManagers, null, null) }
        server.httpsConfigurator = HttpsConfigurator(tls)
        server.createContext("/") { exchange -> try { answer(exchange) } finally { exchange.close() } }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stubs").apply { isDaemon = true } }
        server.start()
        System.setProperty(RUNNING, "here")
    }

    private fun answer(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':').lowercase()
        val uri = exchange.requestURI
        val reply = try {
            when (host) {
                "api.acme.example" if uri.path.startsWith("/stickers/") -> StickerPacks.answer(uri)
                "api.acme.example" if uri.path.startsWith("/icons/") -> AppIcons.answer(uri)
                "api.acme.example", "acme-backend.example" ->
                    AcmeBackend.answer(exchange.requestMethod, host, uri, exchange.requestBody.readBytes())
                "updates.example" -> UpdatesHost.answer(uri)
                "nimbo.example" -> Nimbo.answer(uri)
                "api.open-meteo.com" -> OpenMeteo.answer(uri)
                else -> null
            } ?: Reply(404, "text/plain", "no such page: $host${uri.path}".toByteArray())
        } catch (e: Exception) {
            Reply(500, "text/plain", e.toString().toByteArray())
        }
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        exchange.responseBody.use { it.write(reply.body) }
    }

    /** The query parameters of [uri], decoded. */
    fun query(uri: URI): Map<String, String> =
        uri.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    /** The file [name] inside [folder], or null when it is missing or would leave the folder. */
    fun fileIn(folder: File, name: String): File? {
        val file = File(folder, name).canonicalFile
        return file.takeIf { it.isFile && it.path.startsWith(folder.canonicalPath + File.separator) }
    }
}
