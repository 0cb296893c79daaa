package app.web

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Turns configured and playlist-source URLs into the server base the backend endpoints hang off.
 * The API key may ride in the query ("?key=…") or in the path ("/api/<key>/"); both are kept.
 */
object UrlResolver {

    /**
     * Endpoint names the backend serves; a source URL that ends in one of them is the base plus
     * that endpoint.
     */
    private val ENDPOINTS = setOf("data", "login", "playinfo", "release", "channels", "movies", "series", "event")

    /**
     * The trimmed URL when it is an http(s) URL, otherwise "".
     */
    fun resolveUrl(url: String?): String {
        val trimmed = url?.trim().orEmpty()
        return if (trimmed.toHttpUrlOrNull() != null) trimmed else ""
    }

    /**
     * The server base of a playlist source: the trailing endpoint segment and trailing slashes are
     * dropped, the query is kept. "http://h/api/data?key=k" gives "http://h/api?key=k".
     */
    fun resolve(rawUrl: String?): String {
        val url = resolveUrl(rawUrl).toHttpUrlOrNull() ?: return ""
        val segments = url.pathSegments.filter { it.isNotEmpty() }
        val basePath = if (segments.lastOrNull()?.lowercase() in ENDPOINTS) segments.dropLast(1) else segments
        val path = basePath.joinToString("/", prefix = "/")
        return url.newBuilder().encodedPath(path).build().toString().let { resolved ->
            val query = resolved.substringAfter("?", "")
            val withoutQuery = resolved.substringBefore("?").trimEnd('/')
            if (query.isBlank()) withoutQuery else "$withoutQuery?$query"
        }
    }

    fun resolveBaseUrl(configuredUrl: String?): String = resolve(configuredUrl)

    /**
     * The key named by a configured key path: "key=abc", "?key=abc" and "/abc" all give "abc".
     */
    fun keyFromPath(configuredKey: String?): String {
        val trimmed = configuredKey?.trim()?.trimStart('?', '&', '/')?.trimEnd('/').orEmpty()
        if (!trimmed.contains("=")) return trimmed
        val pairs = trimmed.split("&").map { it.substringBefore("=").trim() to it.substringAfter("=", "").trim() }
        return (pairs.firstOrNull { it.first.equals("key", ignoreCase = true) } ?: pairs.first()).second
    }

    /**
     * True when the key named by configuredKey is one of the segments of encodedPath, i.e. the path
     * already carries the key.
     */
    fun matchesPath(encodedPath: String?, configuredKey: String?): Boolean {
        val key = keyFromPath(configuredKey)
        if (key.isBlank()) return false
        return encodedPath.orEmpty().split("/").any { it == key }
    }
}
