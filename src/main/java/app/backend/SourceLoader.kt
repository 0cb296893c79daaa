/*
 * Loads playlist configuration from a queue of sources one entry at a time, and separately turns a
 * release payload into a Release. prepareSources normalizes the list and stores the listener. Each
 * processNext call then takes the head of the queue and either reads it as a local file on the
 * calling thread or fetches it remotely on a background thread. Every path calls processNext again
 * once its result is delivered, and an empty queue ends the run with onComplete.
 */
package app.backend

import android.util.Log
import com.evlavex.app.App
import app.media.util.isHttpUrl
import app.media.util.toFile
import app.model.AppConfig
import app.model.Preferences
import app.web.MojibakeFixer
import app.web.UrlResolver
import com.google.gson.JsonParser
import com.evlavex.app.model.Release
import com.evlavex.app.utils.ConfigUtils
import com.evlavex.app.utils.CryptoUtils

class SourceLoader  {
    interface SourceListener {
        fun onSourcesLoaded(config: AppConfig?)

        fun onSourceStart(source: String){}

        fun onSourceError(source: String, error: String?)

        fun onComplete(){}
    }

    private var listener: SourceListener? = null
    private val sources = mutableListOf<Preferences>()
    /**
     * Forwarded to every remote fetch and written to logs; local sources ignore it.
     */
    private var mode: String = "ALL"

    interface ReleaseCallback {
        fun onSuccess(release: Release)

        fun onError(error: String)
    }

    fun setMode(mode: String?) :SourceLoader{
        // " abc " becomes "abc", while null, empty or whitespace-only input falls back to "ALL".
        this.mode = mode?.trim().orEmpty().ifBlank { "ALL" }
        return this
    }

    /**
     * Runs on the caller's thread; every exception inside, including one thrown by onSuccess
     * itself, is routed to onError with its message or a fixed fallback text.
     */
    fun parseRelease(encryptedContent: String, callback: ReleaseCallback) {
        try {
            val decryptedJson = decodeReleasePayload(encryptedContent)
            callback.onSuccess(parseReleaseJson(decryptedJson))
        } catch (e: Exception) {
            callback.onError(e.message ?: "Unknown error during release parsing")
        }
    }

    /**
     * Content that already starts with { or [ is taken as plain JSON without decryption; anything
     * else is decrypted, trimmed and mojibake-fixed, and must then start with { or [ or it is
     * rejected.
     */
    private fun decodeReleasePayload(encryptedContent: String): String {
        val trimmed = encryptedContent.trim()

        if (trimmed.isBlank()) throw IllegalArgumentException("Release response empty")

        if (looksLikeJson(trimmed)) {
            Log.d("SourcesReader", "Release payload received as plain JSON")
            return MojibakeFixer.fixMojibake(trimmed)
        }

        val decryptedJson = MojibakeFixer.fixMojibake(CryptoUtils.run { trimmed.decrypt() }.trim())

        if (!looksLikeJson(decryptedJson)) {
            throw IllegalArgumentException("Invalid release payload")
        }

        Log.d("SourcesReader", "Release payload decrypted successfully")
        return decryptedJson
    }

    /**
     * Only the first character is checked, so a top-level array or malformed JSON passes here and
     * is rejected later in parseReleaseJson.
     */
    private fun looksLikeJson(value: String): Boolean {
        if (value.isBlank()) return false
        return value.first() == '{' || value.first() == '['
    }

    private fun parseReleaseJson(json: String): Release {
        val rootElement = JsonParser.parseString(json)
        val root = if (rootElement.isJsonObject) rootElement.asJsonObject else null
            ?: throw IllegalArgumentException("Invalid release payload")

        // A JSON number is read directly; a string is trimmed and parsed, so " 12 " gives 12;
        // unparsable text, JSON null or a missing key gives 0.
        val versionCode = root.get("versionCode")?.let { value ->
            runCatching { value.asInt }.getOrNull()
                ?: runCatching { value.asString.trim().toInt() }.getOrDefault(0)
        } ?: 0

        // The only required field: a missing, null or blank-after-trimming versionName throws,
        // which parseRelease reports through onError.
        val versionName = root.get("versionName")?.asString
            ?.let(MojibakeFixer::fixMojibake)
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            ?: throw IllegalArgumentException("Missing versionName")

        // A missing or non-array changelog yields an empty list; items that cannot be read as
        // strings, or are blank after trimming, are dropped rather than failing the release.
        val changelog = root.get("changelog")
            ?.takeIf { it.isJsonArray }
            ?.asJsonArray
            ?.mapNotNull { item ->
                runCatching { MojibakeFixer.fixMojibake(item.asString).trim() }
                    .getOrNull()
                    ?.takeIf { it.isNotBlank() }
            }
            .orEmpty()

        val downloadUrl = root.get("downloadUrl")?.asString?.trim().orEmpty()

        return Release().apply {
            this.versionCode = versionCode
            this.versionName = versionName
            this.changelog = changelog
            this.downloadUrl = downloadUrl
        }
    }

    /**
     * Prefers resolveApiBase over the cached URL and inserts /data before any query string:
     * x/api/?k=1 becomes x/api/data?k=1, and x/api/ becomes x/api/data. A blank resolved URL gives
     * an empty string, which callers treat as missing configuration.
     */
    fun buildBaseUrl(): String {
        val apiUrl = ConfigUtils.resolveApiBase() ?: ConfigUtils.getCachedApiUrl()
        val resolvedApiUrl = UrlResolver.resolveUrl(apiUrl)
        if (resolvedApiUrl.isBlank()) return ""

        val normalizedBaseUrl = resolvedApiUrl.substringBefore("?").trimEnd('/')
        val query = resolvedApiUrl.substringAfter("?", "").trim()
        return if(query.isBlank())
            "$normalizedBaseUrl/data"
        else
             "$normalizedBaseUrl/data?$query"
    }

    /**
     * Replaces any earlier queue and listener. Entries are trimmed and copied into new Preferences
     * holding only text and enabled, and blank ones are dropped; if none remain, the buildBaseUrl
     * result becomes the single enabled source.
     */
    fun prepareSources(sources: ArrayList<Preferences>?, listener: SourceListener): SourceLoader {
        this.sources.clear()

        val normalizedSources = (sources ?: emptyList<Preferences>())
            .mapNotNull { source ->
                val path = source.text.trim()
                if (path.isBlank()) return@mapNotNull null

                Preferences().apply {
                    text = path
                    enabled = source.enabled
                }
            }
            .toMutableList()

        if (normalizedSources.isEmpty()) {
            val fallbackBaseUrl = buildBaseUrl().trim()
            if (fallbackBaseUrl.isNotBlank()) {
                normalizedSources.add(
                    Preferences().apply {
                        text = fallbackBaseUrl
                        enabled = true
                    }
                )
            } else {
                Log.e("SourcesReader", "Cannot prepare source list because API configuration is missing")
            }
        }

        // Ensures a non-empty queue processes something: with [a off, b off], a is switched on and
        // b is still skipped.
        if (normalizedSources.isNotEmpty() && normalizedSources.none { it.enabled }) {
            normalizedSources.first().enabled = true
        }

        this.sources.addAll(normalizedSources)
        this.listener = listener
        Log.d("SourcesReader", "Prepared ${this.sources.size} source(s), mode=$mode")
        return this
    }

    /**
     * If the base URL is also unavailable, an error with an empty source name is reported first;
     * onComplete follows either way, including after the last real source has finished.
     */
    fun processNext() {
        if (sources.isEmpty()) {
            val baseUrl = buildBaseUrl()
            if (baseUrl.isBlank()) {
                listener?.onSourceError("", "base-url-invalid:Remote configuration is missing API URL or API key")
            }
            Log.w("SourcesReader", "No source to process (mode=$mode)")
            listener?.onComplete()
            return
        }

        val source = sources.removeAt(0)
        val sourcePath = source.text

        if (sourcePath.isBlank()) {
            Log.w("SourcesReader", "Skip blank source path")
            listener?.onSourceError("source", "source-path-empty")
            processNext()
            return
        }

        if (!source.enabled) {
            Log.d("SourcesReader", "Skip inactive source: $sourcePath")
            processNext()
            return
        }

        // Anything that isn't an HTTP URL is read as a local file path; remote fetches report
        // onSourceStart per stage instead of with the source text.
        if (!isHttpUrl(sourcePath)) {
            listener?.onSourceStart(source.text)
            loadLocalSource(source)
            return
        }

        fetchRemoteSource(source)
    }

    /**
     * The finally block runs processNext after success and also after the return in catch, so a
     * read or parse error only skips this source.
     */
    private fun loadLocalSource(source: Preferences) {
        try {
            val content = source.text.toFile().readText()
            val config = PlaylistParser().parse(content)
            listener?.onSourcesLoaded(config)
        } catch (e: Exception) {
            listener?.onSourceError(
                source.text,
                "local-read-error:${e.message ?: "Cannot read local source"}"
            )
            return
        } finally {
            processNext()
        }
    }

    private fun fetchRemoteSource(source: Preferences) {
        val preferences = AppPreferences()
        val remoteBaseUrl = source.text.ifBlank { buildBaseUrl() }
        val forceLogin = preferences.isLoginMode

        if (remoteBaseUrl.isBlank()) {
            Log.e("SourcesReader", "Remote source base URL is blank")
            listener?.onSourceError(source.text, "base-url-invalid:Remote source base URL is blank")
            processNext()
            return
        }

        Log.d(
            "SourcesReader",
            "Remote fetch start base=$remoteBaseUrl mode=$mode forceLogin=$forceLogin"
        )

        // Network work runs on a new thread. Listener calls from it are posted to the main thread,
        // and processNext is called only from those posted blocks, so the next source starts after
        // this one has been delivered.
        Thread {
            try {
                val client = PhpBackendClient()
                var result = app.backend.PhpBackendClient.FetchResult(
                    failure = app.backend.PhpBackendClient.Failure(
                        code = "network-error",
                        message = "Unknown fetch failure"
                    )
                )

                // At most two attempts: the loop stops on success, on a failure that
                // isRetryableError rejects, or after the second attempt, and it sleeps 1200 ms on
                // this thread in between.
                for (attempt in 1..2) {
                    // A stage named s reaches onSourceStart as s@/s; the log also records the
                    // attempt number.
                    val callback: (String) -> Unit = { stage ->
                        Log.d("SourcesReader", "Stage=$stage endpoint=/$stage attempt=$attempt")
                        App.postToMainThread {
                            listener?.onSourceStart("$stage@/${stage}")
                        }
                    }

                    result = client.fetchPlaylist(
                        rawBaseUrl = remoteBaseUrl,
                        preferences = preferences,
                        forceLogin = forceLogin,
                        mode = mode,
                        onStage = callback
                    )

                    val failure = result.failure ?: break
                    if (!isRetryableError(failure) || attempt == 2) break

                    Log.w(
                        "SourcesReader",
                        "Transient fetch failure source=${source.text} attempt=$attempt code=${failure.code}; retrying in background"
                    )
                    Thread.sleep(1200)
                }

                App.postToMainThread {
                    val failure = result.failure
                    if (failure != null) {
                        // A failure can still carry a partial playlist; it is delivered through
                        // onSourcesLoaded before the error, so the listener keeps what arrived.
                        if (result.playlist != null) {
                            val partialConfig = result.playlist
                            val fetchedCategories = partialConfig?.categories?.size ?: 0
                            val fetchedChannels = partialConfig?.categories?.sumOf { it.channels?.size ?: 0 } ?: 0
                            val fetchedMovies = partialConfig?.categories?.sumOf { it.movies?.size ?: 0 } ?: 0
                            val fetchedSeries = partialConfig?.categories?.sumOf { it.series?.size ?: 0 } ?: 0
                            Log.d(
                                "SourcesReader",
                                "Remote fetch partial source=${source.text} categories=$fetchedCategories channels=$fetchedChannels movies=$fetchedMovies series=$fetchedSeries"
                            )
                            listener?.onSourcesLoaded(partialConfig)
                        }
                        Log.e(
                            "SourcesReader",
                            "Remote fetch failed source=${source.text} code=${failure.code} msg=${failure.message}"
                        )
                        // cooldown-active is reported as the bare code; any other failure becomes
                        // code:message, such as network-error:timeout.
                        val reason = if (failure.code == "cooldown-active") {
                            "cooldown-active"
                        } else {
                            "${failure.code}:${failure.message}"
                        }
                        listener?.onSourceError(source.text, reason)
                    } else {
                        val remoteConfig = result.playlist
                        val fetchedCategories = remoteConfig?.categories?.size ?: 0
                        val fetchedChannels = remoteConfig?.categories?.sumOf { it.channels?.size ?: 0 } ?: 0
                        val fetchedMovies = remoteConfig?.categories?.sumOf { it.movies?.size ?: 0 } ?: 0
                        val fetchedSeries = remoteConfig?.categories?.sumOf { it.series?.size ?: 0 } ?: 0
                        Log.d(
                            "SourcesReader",
                            "Remote fetch success source=${source.text} categories=$fetchedCategories channels=$fetchedChannels movies=$fetchedMovies series=$fetchedSeries"
                        )
                        listener?.onSourcesLoaded(remoteConfig)
                    }
                    processNext()
                }
            } catch (e: Exception) {
                Log.e("SourcesReader", "Remote fetch exception source=${source.text}", e)
                // A thrown exception still reports an error and continues the queue on the main
                // thread.
                App.postToMainThread {
                    listener?.onSourceError(source.text, "network-error:${e.message ?: "Unknown network error"}")
                    processNext()
                }
            }
        }.start()
    }

    /**
     * Retries network-error and base-url-invalid, any code ending in -failed whose message
     * mentions redis, misconf or server, and any code whose message mentions a timeout, host
     * resolution or a connect failure, or starts with http 5. Only the message is lowercased:
     * x-failed with "Redis down" retries, x-failed with "bad input" does not, and "HTTP 503"
     * retries.
     */
    private fun isRetryableError(failure: app.backend.PhpBackendClient.Failure): Boolean {
        val normalizedMessage = failure.message.lowercase()
        return failure.code == "network-error" ||
            failure.code == "base-url-invalid" ||
            (failure.code.endsWith("-failed") && normalizedMessage.contains("redis")) ||
            (failure.code.endsWith("-failed") && normalizedMessage.contains("misconf")) ||
            (failure.code.endsWith("-failed") && normalizedMessage.contains("server")) ||
            normalizedMessage.contains("timeout") ||
            normalizedMessage.contains("timed out") ||
            normalizedMessage.contains("unable to resolve host") ||
            normalizedMessage.contains("failed to connect") ||
            normalizedMessage.startsWith("http 5")
    }

}
