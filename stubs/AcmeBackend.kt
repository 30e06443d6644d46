// Stand-in: the app's backend, api.acme.example and its fallback acme-backend.example (both answer
// alike; ApiClient tries them in turn). Served by StubServer; answers worked out per request:
//   GET  /config/v1/chiami.json        the remote config, stubs/data/chiami.json (checked to be JSON)
//   GET  /direct/latest.json           the newest APK in stubs/data/updates (chiami-<versionCode>.apk):
//                                      its version code, address, SHA-256 and size, computed when asked
//   GET  /website/v1/sync?since=MS     what changed on the owner's website after MS: the web
//                                      subscription's end, face photos by name, family and emergency numbers
//   GET  /website/v1/photos/FILE       a face photo, stubs/data/website/FILE
//   GET  /website/v1/app-mode?since=MS the app mode chosen on the website, when it changed after MS
//   POST /website/v1/account           an edit made on the website: each section sent replaces the
//                                      stored one, stamped with the time of the edit
//   DELETE /website/v1/account         back to the account of stubs/data/website.json
package stubs

import java.io.File
import java.net.URI
import java.security.MessageDigest
import java.time.Instant
import org.json.JSONArray
import org.json.JSONObject

object AcmeBackend {
    /** The owner's account on the website; starts as stubs/data/website.json. */
    private var account: JSONObject? = null

    fun answer(method: String, host: String, uri: URI, body: ByteArray): Reply? {
        val path = uri.path
        val since = StubServer.query(uri)["since"]?.toLongOrNull() ?: 0L
        return when {
            path == "/website/v1/account" && method == "POST" -> edit(JSONObject(String(body, Charsets.UTF_8)))
            path == "/website/v1/account" && method == "DELETE" -> synchronized(this) { account = null; Reply(204, "text/plain", ByteArray(0)) }
            method != "GET" -> Reply(405, "text/plain", "GET only".toByteArray())
            path == "/config/v1/chiami.json" -> config()
            path == "/direct/latest.json" -> latest()
            path == "/website/v1/sync" -> sync(host, since)
            path == "/website/v1/app-mode" -> appMode(since)
            path.startsWith("/website/v1/photos/") ->
                StubServer.fileIn(File(StubServer.data, "website"), path.substringAfterLast('/'))
                    ?.let { Reply(200, "image/jpeg", it.readBytes()) }
            else -> null
        }
    }

    private fun config(): Reply {
        val text = File(StubServer.data, "chiami.json").readText()
        JSONObject(text)
        return Reply(200, "application/json", text.toByteArray())
    }

    private fun latest(): Reply {
        val (code, file) = UpdatesHost.newest() ?: return Reply(200, JSONObject().put("available", false))
        val bytes = file.readBytes()
        val sha256 = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
        return Reply(
            200,
            JSONObject().put("available", true).put("versionCode", code)
                .put("apkUrl", "https://updates.example/download/${file.name}")
                .put("sha256", sha256).put("size", bytes.size),
        )
    }

    @Synchronized
    private fun account(): JSONObject =
        account ?: JSONObject(File(StubServer.data, "website.json").readText()).also { account = it }

    /** A section of the account changed after [since], or null. */
    private fun changed(name: String, since: Long): JSONObject? =
        account().optJSONObject(name)?.takeIf { Instant.parse(it.getString("changed")).toEpochMilli() > since }

    private fun sync(host: String, since: Long): Reply {
        val out = JSONObject().put("synced_at", System.currentTimeMillis())
        changed("subscription", since)?.let { s ->
            out.put("web_expires", s.optString("expires").takeIf { it.isNotEmpty() }?.let { Instant.parse(it).toEpochMilli() } ?: 0L)
        }
        changed("photos", since)?.optJSONArray("people")?.let { people ->
            out.put("faces", JSONArray((0 until people.length()).map { people.getJSONObject(it) }.map {
                JSONObject().put("name", it.getString("name"))
                    .put("photo", "https://$host/website/v1/photos/${it.getString("file")}")
            }))
        }
        val settings = JSONObject()
        changed("family", since)?.let { settings.put("family", it.getJSONArray("members")) }
        changed("emergency", since)?.let {
            settings.put("emergency_number", it.optString("number")).put("emergency_label", it.optString("label"))
        }
        if (settings.length() > 0) out.put("settings", settings)
        return Reply(200, out)
    }

    private fun appMode(since: Long): Reply {
        val section = changed("app_mode", since) ?: return Reply(200, JSONObject())
        return Reply(
            200,
            JSONObject().put("mode", section.getString("mode"))
                .put("changed_at", Instant.parse(section.getString("changed")).toEpochMilli()),
        )
    }

    @Synchronized
    private fun edit(change: JSONObject): Reply {
        val current = account()
        for (name in change.keys()) {
            val section = change.optJSONObject(name)
            if (section == null) current.remove(name) else current.put(name, section.put("changed", Instant.now().toString()))
        }
        return Reply(200, current)
    }
}
