package stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * Stand-in for the app's PHP playlist backend and its licence server, which can't be had here.
 * Serves the playlist in stubs/data/stub-playlist.json (the AppConfig shape; "{{base}}" in it
 * becomes this server's own URL) on a loopback port, under any path prefix:
 *  - GET  …/data      the playlist, without the parts of entries whose sub is "true"
 *  - GET  …/playinfo  {"sub_movies": […], "sub_series": […]} of the entry with the given id
 *  - GET  …/release   the playlist's first release entry
 *  - POST …/login     the licence check: every key is refused, with a 60 s penalty
 *  - /payapi/…        the payment API stand-in, StubPayments (no API key; its own token)
 *  - GET  /media/…    media for the player (StubMedia), served without the key
 * Every other request must carry the API key, as a "key" query parameter or a path segment; errors are
 * JSON {"error": "…"} with the status the backend would send. Requests are recorded.
 */
class StubServer(private val apiKey: String = "stubkey") : AutoCloseable {

    class Recorded(val method: String, val path: String, val query: String, val headers: Map<String, String>)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val requests = CopyOnWriteArrayList<Recorded>()

    /** When set, every request is answered with this status and error message. */
    @Volatile
    var failure: Pair<Int, String>? = null

    /** Each request is answered this many milliseconds after it is recorded. */
    @Volatile
    var delayMs = 0L

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    /** The API URL and key as the remote configuration would give them (API_URL_V5, API_KEY). */
    val apiUrl: String get() = "$baseUrl/api/"
    val apiKeyQuery: String get() = "?key=$apiKey"

    /** The served playlist; a caller may change it before the app asks. */
    val playlist: JsonObject by lazy {
        val text = javaClass.getResourceAsStream("/stub-playlist.json")!!.bufferedReader().readText()
        JsonParser.parseString(text.replace("{{base}}", baseUrl)).asJsonObject
    }

    val payments: StubPayments by lazy {
        StubPayments(baseUrl, playlist.getAsJsonArray("settings")[0].asJsonObject.get("pScr").asString)
    }

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    private fun handle(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val query = parseQuery(uri.rawQuery) + parseQuery(
            if (exchange.requestMethod == "POST") exchange.requestBody.bufferedReader().readText() else null
        )
        requests += Recorded(
            exchange.requestMethod, uri.path, uri.rawQuery.orEmpty(),
            exchange.requestHeaders.mapValues { it.value.joinToString(",") }
        )
        Thread.sleep(delayMs)
        failure?.let { (status, message) -> return error(exchange, status, message) }

        val segments = uri.path.split("/").filter { it.isNotEmpty() }
        if (segments.firstOrNull() == "payapi") {
            val (status, body) = payments.handle(exchange.requestMethod, segments.last(), query, exchange.requestHeaders.getFirst("Authorization"))
            return send(exchange, status, body)
        }
        // The player fetches media with no API key.
        if (segments.firstOrNull() == "media") return StubMedia.serve(exchange, segments)
        if (query["key"] != apiKey && apiKey !in segments) {
            return error(exchange, 403, "Invalid API key")
        }
        when (segments.lastOrNull()) {
            "data" -> send(exchange, 200, withoutRemoteParts(playlist).toString())
            "playinfo" -> playInfo(query["id"])?.let { send(exchange, 200, it.toString()) }
                ?: error(exchange, 404, "Unknown id")
            "release" -> playlist.getAsJsonArray("release")?.firstOrNull()?.let { send(exchange, 200, it.toString()) }
                ?: error(exchange, 404, "No release")
            "login" -> send(exchange, 200, JsonObject().apply {
                addProperty("success", false)
                addProperty("message", "License key is not valid")
                add("penalty", JsonObject().apply { addProperty("retry_in", 60) })
            }.toString())
            else -> error(exchange, 404, "Not found")
        }
    }

    private fun entries(): List<JsonObject> = playlist.getAsJsonArray("categories").flatMap { category ->
        listOf("channels", "movies", "series").flatMap { kind ->
            (category.asJsonObject.getAsJsonArray(kind) ?: JsonArray()).map { it.asJsonObject }
        }
    }

    /** Entries whose sub is "true" keep their parts for /playinfo only. */
    private fun withoutRemoteParts(source: JsonObject): JsonObject = source.deepCopy().apply {
        getAsJsonArray("categories").forEach { category ->
            listOf("movies", "series").forEach { kind ->
                category.asJsonObject.getAsJsonArray(kind)?.forEach { entry ->
                    val item = entry.asJsonObject
                    if (item.get("sub")?.asString == "true") {
                        item.remove("sub_movies")
                        item.remove("sub_series")
                    }
                }
            }
        }
    }

    private fun playInfo(id: String?): JsonObject? {
        val entry = entries().firstOrNull { it.get("id")?.asString == id } ?: return null
        return JsonObject().apply {
            add("sub_movies", entry.getAsJsonArray("sub_movies") ?: JsonArray())
            add("sub_series", entry.getAsJsonArray("sub_series") ?: JsonArray())
        }
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split("&").filter { it.contains("=") }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }

    private fun error(exchange: HttpExchange, status: Int, message: String) =
        send(exchange, status, JsonObject().apply { addProperty("error", message) }.toString())

    private fun send(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)
}
