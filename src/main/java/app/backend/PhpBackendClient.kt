/*
 * Loads a playlist and per-title play details from a PHP backend over OkHttp. fetchPlaylist can
 * first post to /login, which stores the session and any penalty in AppPreferences, and then
 * fetches /data. Both calls go through race, which sends one request per base URL in parallel. For
 * each response, RaceCallback decides whether it is a winning body, a decisive backend error, or a
 * failure that lets the other candidates keep running. Each response passes through decodePayload,
 * which takes JSON as it is and decrypts anything else, before Gson parses it; fetchPlayInfo
 * instead makes one direct request to a single base.
 */
package app.backend

import android.util.Log
import app.model.AppConfig
import app.model.ChannelConfig
import app.model.ContentSection
import app.model.DrmInfo
import app.model.LicenseInfo
import app.model.LoginResponse
import app.model.MovieEntry
import app.model.SubChannel
import app.model.SubMovie
import app.web.MojibakeFixer
import app.web.UrlResolver
import com.evlavex.app.utils.ConfigUtils
import com.evlavex.app.utils.CryptoUtils
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.evlavex.app.model.Series
import com.evlavex.app.model.SubSeries
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

class PhpBackendClient {
    /**
     * code is a short machine-readable key such as "login-limit" or "data-failed" chosen by the
     * methods below; message is text for the user, usually prefixed with the HTTP status.
     */
    data class Failure(val code: String, val message: String)

    /**
     * The outcome of one endpoint race: the winning body, or the failure that ended it.
     */
    data class EndpointResult(val body: String? = null, val failure: Failure? = null)

    /**
     * A failure may come with a playlist, e.g. "channels-empty" for a playlist without categories.
     */
    data class FetchResult(val playlist: AppConfig? = null, val failure: Failure? = null)

    /**
     * The parts /playinfo lists for one movie or series.
     */
    class PlayInfo(val subMovies: List<SubMovie>, val subSeries: List<SubSeries>)

    /**
     * One OkHttp client serves every race and playinfo request of this instance.
     */
    private val http = HttpClientHolder(false)

    /**
     * Blocking. Logs in first when forceLogin is set and a license key is stored, then loads the
     * playlist from /data. Each endpoint is raced over the source's base and the configured
     * mirrors; the first decisive answer wins.
     */
    fun fetchPlaylist(
        rawBaseUrl: String,
        preferences: AppPreferences,
        forceLogin: Boolean,
        mode: String,
        onStage: (String) -> Unit
    ): FetchResult {
        /**
         * Only a blank resolution is rejected here; a non-blank base that toHttpUrl can't parse
         * throws from endpointUrl out of this method.
         */
        val base = UrlResolver.resolve(rawBaseUrl)
        if (base.isBlank()) {
            return FetchResult(failure = Failure("base-url-invalid", "Invalid base URL"))
        }
        /**
         * The cooldown is checked before any network call, so nothing is sent while a cooldown
         * started by applyPenalty is active.
         */
        if (preferences.hasCheckCooldown) {
            return FetchResult(failure = Failure("cooldown-active", "Please wait before trying again"))
        }
        /**
         * The resolved base always comes first, so bases is never empty and race has at least one
         * candidate; mirror URLs that combineUrls can't join to it are dropped.
         */
        val bases = listOf(base) + ConfigUtils.getMirrorApiUrls().mapNotNull { preferences.combineUrls(base, it) }
        val licenseKey = preferences.licenseKey?.trim().orEmpty()

        var loginLicenses: ArrayList<LicenseInfo>? = null
        /**
         * Without a stored license key, forceLogin is ignored and /data is requested with whatever
         * credentials newRequest finds.
         */
        if (forceLogin && licenseKey.isNotEmpty()) {
            onStage("login")
            val login = race("login", bases) { url ->
                val form = FormBody.Builder()
                    .add("license_key", licenseKey)
                    .add("device_id", preferences.getDeviceId())
                    .add("mode", mode)
                    .build()
                newRequest(endpointUrl(url, "login").build(), preferences, mode).post(form).build()
            }
            // A null body means the race ended on a failure, either a decisive backend error or
            // the last network or payload failure, and that failure is passed up unchanged.
            val body = login.body ?: return FetchResult(failure = login.failure)
            val response = runCatching { gson.fromJson(body, LoginResponse::class.java) }.getOrNull()
                ?: return FetchResult(failure = Failure("login-failed", "Invalid login response"))
            preferences.setAuthMessage(response.message)
            // The race already accepted this body as a 2xx answer, so 200 is passed and only
            // keywords pick the code: "License expired" matches "expired" and gives
            // "license-inactive", an unmatched message gives "login-failed".
            if (response.success != true || response.token.isNullOrBlank()) {
                applyPenalty(preferences, response.penalty)
                val message = response.message ?: "Login rejected"
                return FetchResult(failure = Failure(classifyHttpFailure("login", 200, message), formatErrorMessage(message)))
            }
            // The /data requests are built after this, and newRequest reads loginAuthToken from
            // preferences when choosing the Authorization header.
            preferences.saveLoginSession(response.token, response.expiresIn)
            loginLicenses = response.licenseInfo?.let { parseLicenses(it) }
        }

        onStage("data")
        val data = race("data", bases) { url ->
            newRequest(endpointUrl(url, "data").addQueryParameter("mode", mode).build(), preferences, mode).build()
        }
        val body = data.body ?: return FetchResult(failure = data.failure)
        val playlist = runCatching { parsePlaylist(body) }.getOrElse {
            return FetchResult(failure = Failure("data-failed", "Invalid playlist: ${it.message}"))
        }
        /**
         * Licenses from the login response only fill in a playlist that carries none of its own.
         */
        if (playlist.license.isEmpty() && loginLicenses != null) {
            playlist.license = loginLicenses
        }
        /**
         * The parsed playlist is still returned with this failure so the caller can use its other
         * fields.
         */
        if (playlist.categories.isEmpty()) {
            return FetchResult(playlist, Failure("channels-empty", "The playlist has no categories"))
        }
        return FetchResult(playlist)
    }

    /**
     * Blocking. Asks /playinfo on the server of serverUrl (a playlist source URL) for the parts of
     * one movie or series.
     */
    fun fetchPlayInfo(serverUrl: String, id: String): PlayInfo {
        val base = UrlResolver.resolve(serverUrl)
        // This call uses no mirrors, no racing and none of the headers newRequest adds; network
        // errors and non-2xx statuses reach the caller as IOException.
        require(base.isNotBlank()) { "Invalid server URL" }
        val url = endpointUrl(base, "playinfo").addQueryParameter("id", id).build()
        val request = Request.Builder().url(url).header("Accept", "application/json").build()
        // The body is read before the status check so a backend error object can supply the
        // exception text, e.g. {"error":"not found"} on a 404 gives "HTTP 404: not found".
        val body = http.newCall(request).execute().use { response ->
            val text = response.body.string()
            if (!response.isSuccessful) {
                throw IOException("HTTP ${response.code}: ${extractErrorMessage(text) ?: response.message}")
            }
            decodePayload(text, "playinfo")
        }
        val root = JsonParser.parseString(body)
        // A bare JSON array is read as the list of sub-movies with no sub-series.
        if (root.isJsonArray) {
            return PlayInfo(gson.fromJson(root, EpisodeListType().type), emptyList())
        }
        // Missing "sub_movies" or "sub_series" keys yield empty lists; a root that is neither
        // array nor object makes asJsonObject throw.
        val json = root.asJsonObject
        val subMovies: List<SubMovie>? = json.get("sub_movies")?.let { gson.fromJson(it, EpisodeListType().type) }
        val subSeries: List<SubSeries>? = json.get("sub_series")?.let { gson.fromJson(it, SubSeriesListType().type) }
        return PlayInfo(subMovies.orEmpty(), subSeries.orEmpty())
    }

    /**
     * Sends one request per candidate base at once and waits for the first decisive answer; see
     * RaceCallback.
     */
    private fun race(candidate: String, bases: List<String>, request: (String) -> Request): EndpointResult {
        // Each failing callback overwrites failure, so it holds the most recent non-deciding
        // failure; winner is set at most once by compareAndSet and holds either a body or a
        // decisive error.
        val failure = AtomicReference<Failure?>(null)
        val winner = AtomicReference<EndpointResult?>(null)
        val latch = CountDownLatch(1)
        // The latch opens on the first decisive answer or when pending reaches zero, e.g. with
        // three bases the third failure counts it down.
        val pending = AtomicInteger(bases.size)
        val calls = CopyOnWriteArrayList<Call>()
        // Requests are built on the calling thread before anything is enqueued, so an exception
        // from the request lambda leaves race with no call started.
        val requests = bases.map { base -> base to request(base) }
        requests.forEach { (_, req) -> calls += http.newCall(req) }
        calls.forEachIndexed { index, call ->
            val url = requests[index].second.url.toString()
            call.enqueue(RaceCallback(candidate, this, url, failure, winner, latch, pending, calls))
        }
        // After the timeout the remaining calls are cancelled and the result is read at once;
        // callbacks that arrive later change nothing returned.
        if (!latch.await(RACE_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            calls.forEach { runCatching { it.cancel() } }
        }
        // Without a winner, the last recorded failure is reported, or a generic network-error if
        // no callback completed in time.
        return winner.get()
            ?: EndpointResult(failure = failure.get() ?: Failure("network-error", "No response from /$candidate"))
    }

    private fun newRequest(url: HttpUrl, preferences: AppPreferences, mode: String): Request.Builder {
        val builder = Request.Builder().url(url)
            .header("Accept", "application/json")
            .header("X-Device-Id", preferences.getDeviceId())
        ConfigUtils.getCachedDefaultUserAgent()?.let { builder.header("User-Agent", it) }
        // Every request carries the stored license key in X-License-Key when one is set.
        preferences.licenseKey?.takeIf { it.isNotBlank() }?.let { builder.header("X-License-Key", it) }
        // A login token still valid beyond the threshold is preferred over a signed mode token.
        val token = preferences.loginAuthToken
            ?.takeIf { it.isNotBlank() && preferences.loginAuthExpiresAt > 0 && !preferences.isLoginExpiringSoon() }
            ?: preferences.getModeToken(mode)
        // When neither a usable login token nor a mode token exists, no Authorization header is
        // sent.
        token?.let { builder.header("Authorization", "Bearer $it") }
        return builder
    }

    /**
     * The endpoint under base, keeping base's query: "http://h/api?key=k" and "data" give
     * "http://h/api/data?key=k".
     */
    private fun endpointUrl(base: String, endpoint: String): HttpUrl.Builder {
        val path = base.substringBefore("?").trimEnd('/') + "/" + endpoint
        val query = base.substringAfter("?", "")
        return (if (query.isBlank()) path else "$path?$query").toHttpUrl().newBuilder()
    }

    /**
     * A penalty is a number of seconds or an object holding retry_in; it starts the check cooldown.
     */
    private fun applyPenalty(preferences: AppPreferences, penalty: JsonElement?) {
        // The raw penalty JSON is stored even when no positive seconds value can be read from it.
        if (penalty == null || penalty.isJsonNull) return
        preferences.setAuthPenalty(penalty.toString())
        // E.g. 30 or {"retry_in":30} starts a 30-second cooldown; an object is searched for
        // retry_in or seconds, and zero, negative or unreadable values start none.
        val seconds = if (penalty.isJsonObject) {
            JsonHelper.findInteger(penalty.asJsonObject, "retry_in", "seconds")
        } else {
            runCatching { penalty.asInt }.getOrNull()
        }
        seconds?.takeIf { it > 0 }?.let { preferences.setCheckCooldown(it) }
    }

    /**
     * An array becomes the list, a single object a one-element list, and any other JSON value an
     * empty list.
     */
    private fun parseLicenses(element: JsonElement): ArrayList<LicenseInfo> = when {
        element.isJsonArray -> gson.fromJson(element, LicenseListType().type)
        element.isJsonObject -> arrayListOf(gson.fromJson(element, LicenseInfo::class.java))
        else -> ArrayList()
    }

    private fun redactUrl(url: String): String =
        if (url.contains("?")) url.substringBefore("?") + "?[hidden]" else url

    /**
     * JSON is used as is; anything else is taken for an encrypted payload. Text that can't be
     * decrypted is returned unchanged, so the caller rejects it as an invalid payload.
     */
    private fun decodePayload(body: String, candidate: String): String {
        val trimmed = body.trim()
        // An empty body is returned empty instead of being decrypted; JSON and decrypted text both
        // go through MojibakeFixer before parsing, and the fallback on failure is the trimmed
        // text.
        if (trimmed.isEmpty() || looksLikeJson(trimmed)) return MojibakeFixer.fixMojibake(trimmed)
        return runCatching { MojibakeFixer.fixMojibake(CryptoUtils.run { trimmed.decrypt() }.trim()) }
            .onFailure { Log.w("PhpBackendClient", "Candidate /$candidate payload not decoded: ${it.message}") }
            .getOrDefault(trimmed)
    }

    private fun looksLikeJson(value: String): Boolean = value.startsWith("{") || value.startsWith("[")

    /**
     * The backend reports errors as {"error": "..."} or {"status": "error", "message": "..."}.
     */
    private fun extractErrorMessage(body: String): String? {
        val root = runCatching { JsonParser.parseString(body) }.getOrNull()
            ?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
        // An "error" field wins over status; with {"status":"failed"} and no message, the status
        // text "failed" itself is returned.
        JsonHelper.findString(root, "error")?.let { return it }
        val status = JsonHelper.findString(root, "status")
        // status may be null here; the null-safe equals then gives false and the method returns
        // null.
        if (status.equals("error", ignoreCase = true) || status.equals("failed", ignoreCase = true)) {
            return JsonHelper.findString(root, "message") ?: status
        }
        return null
    }

    /**
     * Maps a backend message to the failure codes ErrorMessages and AccountDialog handle.
     */
    private fun classifyHttpFailure(candidate: String, statusCode: Int, message: String): String {
        val lower = message.lowercase()
        // Order matters: "Device limit reached" hits "limit" before "device" and gives
        // "login-limit", and any keyword match takes precedence over the status code.
        return when {
            lower.contains("cooldown") || lower.contains("too many") -> "cooldown-active"
            lower.contains("limit") -> "login-limit"
            lower.contains("device") -> "device-mismatch"
            lower.contains("expired") || lower.contains("inactive") -> "license-inactive"
            lower.contains("license") || lower.contains("licence") -> "license-invalid"
            // Status codes decide only when no keyword matched; otherwise the code is the
            // candidate plus "-failed", e.g. "data-failed".
            statusCode == 401 -> "auth-required"
            statusCode == 403 -> "auth-rejected"
            else -> "$candidate-failed"
        }
    }

    private fun formatErrorMessage(message: String): String = ErrorMessages.sanitize(message, 200)

    private fun recordActiveHost(url: String) {
        url.toHttpUrlOrNull()?.let { activeHostUrl = "${it.scheme}://${it.host}:${it.port}" }
    }

    /**
     * One instance per enqueued call; all instances of a race share failure, winner, latch,
     * pending and calls, and only the one whose compareAndSet succeeds cancels the others and
     * opens the latch.
     */
    class RaceCallback(
        private val candidate: String,
        private val client: PhpBackendClient,
        private val url: String,
        private val failure: AtomicReference<Failure?>,
        private val winner: AtomicReference<EndpointResult?>,
        private val latch: CountDownLatch,
        private val pending: AtomicInteger,
        private val calls: CopyOnWriteArrayList<Call>
    ) : Callback {
        /**
         * Cancelled calls then end in onFailure, which records a failure and decrements pending.
         */
        private fun cancelOtherCalls(call: Call) {
            calls.forEach { other ->
                if (other != call && !other.isCanceled()) {
                    runCatching { other.cancel() }
                }
            }
        }

        /**
         * Only the candidate that brings pending to zero counts down, so the latch opens early
         * only through a winner.
         */
        private fun onCandidateDone() {
            if (pending.decrementAndGet() == 0) {
                latch.countDown()
            }
        }

        override fun onFailure(call: Call, e: IOException) {
            Log.w(
                "PhpBackendClient",
                "Candidate /$candidate network failure: ${client.redactUrl(url)} -> ${e.message}"
            )
            // A network failure never ends the race alone; it becomes the reported failure only if
            // no candidate wins and none fails after it.
            failure.set(Failure(code = "network-error", message = e.message ?: "Network error"))
            onCandidateDone()
        }

        override fun onResponse(call: Call, response: Response) {
            try {
                response.use {
                    val body = response.body?.string().orEmpty()
                    val decodedBody = client.decodePayload(body, candidate)
                    val statusCode = response.code
                    Log.d(
                        "PhpBackendClient",
                        "Parallel candidate completed: /$candidate url=${client.redactUrl(url)} " +
                                "http=$statusCode rawLen=${body.length} decodedLen=${decodedBody.length}"
                    )

                    // 404, 405 and every status of 500 or above count as infrastructure errors,
                    // which skip this candidate whatever the body holds.
                    val isInfraError = statusCode in listOf(404, 405, 521, 502, 503, 504, 520, 522, 523, 524) ||
                            statusCode >= 500
                    val looksLikeJson = client.looksLikeJson(decodedBody.trim())

                    // Entered for any non-2xx status that isn't infrastructure (e.g. 401, 429) or
                    // for a 2xx JSON body; a 2xx body that is not JSON after decoding falls
                    // through to the skip below.
                    if (!isInfraError && (!response.isSuccessful || looksLikeJson)) {
                        val backendMessage = client.extractErrorMessage(decodedBody)

                        // This also covers a 2xx JSON body with an "error" field, which then wins
                        // as a failure instead of a body.
                        if (backendMessage != null && backendMessage.isNotBlank()) {
                            // A backend error message ends the race unless it reports a server-side fault
                            val code = client.classifyHttpFailure(candidate, statusCode, backendMessage)
                            val lowerMsg = backendMessage.lowercase()
                            val isServerFault = lowerMsg.contains("redis") || lowerMsg.contains("server error") ||
                                    lowerMsg.contains("internal error") || lowerMsg.contains("misconf")

                            // E.g. {"error":"License expired"} on 403 ends the race with
                            // "license-inactive", while {"error":"Redis unavailable"} only records
                            // a failure and leaves the other mirrors running.
                            if (!isServerFault) {
                                val errorObj = Failure(code = code, message = "HTTP $statusCode: ${client.formatErrorMessage(backendMessage)}")
                                // If another candidate already won, this error is dropped without
                                // touching pending, since the latch is already open.
                                if (winner.compareAndSet(null, EndpointResult(failure = errorObj))) {
                                    client.recordActiveHost(url)
                                    cancelOtherCalls(call)
                                    latch.countDown()
                                }
                                return@use
                            }
                            Log.w(
                                "PhpBackendClient",
                                "Candidate /$candidate skipped due to backend server error ($backendMessage): " +
                                        client.redactUrl(url)
                            )
                            failure.set(
                                Failure(code = code, message = "HTTP $statusCode: ${client.formatErrorMessage(backendMessage)}")
                            )
                            onCandidateDone()
                            return@use
                        }

                        // Reaching here means a 2xx JSON body with no backend error message, so
                        // the decoded text becomes the race result.
                        if (response.isSuccessful) {
                            if (winner.compareAndSet(null, EndpointResult(body = decodedBody))) {
                                Log.d("PhpBackendClient", "Candidate /$candidate WON race: ${client.redactUrl(url)}")
                                client.recordActiveHost(url)
                                cancelOtherCalls(call)
                                latch.countDown()
                            }
                            return@use
                        }

                        // A non-2xx JSON body without a recognised error shape: the body, or the
                        // HTTP reason phrase when it is blank, is classified and recorded without
                        // ending the race.
                        val fallbackMessage = if (decodedBody.isBlank()) response.message else decodedBody
                        val code = client.classifyHttpFailure(candidate, statusCode, fallbackMessage)
                        failure.set(
                            Failure(code = code, message = "HTTP $statusCode: ${client.formatErrorMessage(fallbackMessage)}")
                        )
                        onCandidateDone()
                        return@use
                    }

                    Log.w(
                        "PhpBackendClient",
                        "Candidate /$candidate skipped due to HTTP $statusCode / invalid payload: " +
                                client.redactUrl(url)
                    )
                    failure.set(
                        Failure(code = "$candidate-failed", message = "HTTP $statusCode: Invalid API payload or server down")
                    )
                    onCandidateDone()
                }
            } catch (e: Exception) {
                // Exceptions while reading or decoding the body count as this candidate's failure
                // and are not rethrown.
                Log.w(
                    "PhpBackendClient",
                    "Candidate /$candidate processing error: ${client.redactUrl(url)} -> ${e.message}"
                )
                failure.set(
                    Failure(code = "$candidate-failed", message = e.message ?: "Processing error")
                )
                onCandidateDone()
            }
        }
    }
    class CategoryListType : TypeToken<ArrayList<ChannelConfig>>() {
    }

    class ChannelListType : TypeToken<ArrayList<ChannelConfig>>() {
    }

    class ContentSectionListType : TypeToken<ArrayList<ContentSection>>() {
    }

    class DrmInfoListType : TypeToken<ArrayList<DrmInfo>>() {
    }

    class ChannelConfigListType : TypeToken<ArrayList<ChannelConfig>>() {
    }

    class VideoListType : TypeToken<ArrayList<MovieEntry>>() {
    }

    class SeriesListType : TypeToken<ArrayList<Series>>() {
    }

    class SeasonListType : TypeToken<ArrayList<SubChannel>>() {
    }

    /**
     * Also used for the bare-array form of /playinfo.
     */
    class EpisodeListType : TypeToken<ArrayList<SubMovie>>() {
    }

    class SubSeriesListType : TypeToken<ArrayList<SubSeries>>() {
    }

    class LicenseListType : TypeToken<ArrayList<LicenseInfo>>() {
    }

    companion object {
        /**
         * Seconds race waits on the latch before cancelling every call.
         */
        private const val RACE_TIMEOUT_SECONDS = 45L
        /**
         * One Gson serves all instances and parsePlaylist; Gson instances are thread-safe.
         */
        private val gson = Gson()

        /**
         * Written from OkHttp callback threads by recordActiveHost and read from any thread
         * through activeHost.
         */
        @Volatile
        private var activeHostUrl: String? = null

        /**
         * scheme://host:port of the base that last won a race, or null before the first one.
         */
        fun activeHost(): String? = activeHostUrl

        /**
         * A playlist in the AppConfig shape, or a bare array of categories.
         */
        fun parsePlaylist(json: String): AppConfig {
            // Parse errors propagate; fetchPlaylist turns them into a "data-failed" failure.
            val root = JsonParser.parseString(json)
            val playlist = if (root.isJsonArray) {
                AppConfig().apply { categories = gson.fromJson(root, ContentSectionListType().type) }
            } else {
                gson.fromJson(root, AppConfig::class.java)
            }
            // loaded is set for both accepted shapes.
            return playlist.apply { loaded = true }
        }
    }
}
