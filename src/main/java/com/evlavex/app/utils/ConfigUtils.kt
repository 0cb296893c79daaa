/*
 * Loads app configuration from two sources and keeps the resolved values in a private
 * SharedPreferences file so later reads work without a network round trip. loadConfigAsync first
 * fetches a JSON map over HTTP on a background thread, and on success cacheConfigValues writes it
 * into the cache. On any failure the main thread runs Firebase Remote Config fetch-and-activate,
 * and cacheDefaults then copies values it reads partly through native methods. Either path ends by
 * delivering the completion callback on the main thread, and the getCached* accessors read the
 * cache first, computing from Remote Config only when an entry is missing.
 */
package com.evlavex.app.utils

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import androidx.annotation.Keep
import androidx.core.content.edit
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.remoteConfig
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.evlavex.app.App
import com.evlavex.app.extra.NativeBootstrap
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

object ConfigUtils {

    /**
     * Resolved on first access, so Firebase must already be initialized before any getter,
     * cacheDefaults or activateConfig touches it.
     */
    val remoteConfig: FirebaseRemoteConfig by lazy { createRemoteConfig() }

    val mainHandler: Handler by lazy { createMainHandler() }

    /**
     * A stalled config server fails the whole call within 8 seconds, which sends
     * fetchConfigFromApi down its Remote Config fallback instead of hanging.
     */
    val httpClient: OkHttpClient by lazy { createHttpClient() }
    val cachePrefs: SharedPreferences by lazy { createCachePrefs() }

    /**
     * Handed to setDefaultsAsync in activateConfig, so Remote Config reads fall back to these
     * values when nothing was fetched; boolean flags default to false.
     */
    val defaults: Map<String, Any> by lazy { createDefaults() }

    init {
        // Runs when the object is first referenced, so this class is passed to NativeBootstrap
        // before any external method below can be called.
        NativeBootstrap.initConfigUtils(ConfigUtils::class.java)
    }

    /**
     * App.currentApplication must be set before the first cache read or write, since cachePrefs is
     * created lazily here.
     */
    fun createCachePrefs(): SharedPreferences =
        App.currentApplication.getSharedPreferences("config_utils_cache", Context.MODE_PRIVATE)

    fun createRemoteConfig(): FirebaseRemoteConfig {
        return Firebase.remoteConfig
    }

    fun createMainHandler(): Handler = Handler(Looper.getMainLooper())

    fun createHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(6, TimeUnit.SECONDS)
            .callTimeout(8, TimeUnit.SECONDS)
            .build()
    }

    fun createDefaults(): Map<String, Any> = mapOf(
        "KYO_K" to "",
        "VALIDATE_KEY" to "",
        "TOKEN_KEY" to "",
        "UA" to "",
        "RELEASE_SIGNATURE" to "",
        "API_URL_V5" to "",
        "API_KEY" to "",
        "Fallback_Url_V1" to "",
        "Fallback_Url_V2" to "",
        "ALLOW_PRIVATE_DNS" to false,
        "CH" to false,
        "ALLOW_ROOT" to false,
        "VALIDATE_SIGNATURE" to false,
        "VERIFY_INSTALLER" to false,
        "WS_URL" to ""
    )

    @Keep
    private external fun getApiUrlRawNative(config: FirebaseRemoteConfig): String?
    @Keep
    private external fun getApiKeyRawNative(config: FirebaseRemoteConfig): String?
    @Keep
    private external fun getValidateKeyNative(config: FirebaseRemoteConfig): String?
    @Keep
    private external fun getDefaultUserAgentNative(config: FirebaseRemoteConfig): String?
    @Keep
    private external fun getReleaseSignatureNative(config: FirebaseRemoteConfig): String?
    @Keep
    private external fun getWebSocketUrlNative(config: FirebaseRemoteConfig): String?
    @Keep
    private external fun getAllowPrivateDnsNative(config: FirebaseRemoteConfig): Boolean
    @Keep
    private external fun getPremiumFlagNative(config: FirebaseRemoteConfig): Boolean
    @Keep
    private external fun getAllowRootNative(config: FirebaseRemoteConfig): Boolean
    @Keep
    private external fun getValidateSignatureNative(config: FirebaseRemoteConfig): Boolean
    @Keep
    private external fun getVerifyInstallerNative(config: FirebaseRemoteConfig): Boolean
    @Keep
    private external fun getApiBaseNative(config: FirebaseRemoteConfig): String?

    fun getApiKeyRaw(): String? = getApiKeyRawNative(remoteConfig)

    /**
     * Prefers the plain Remote Config value under API_URL_V5 and asks the native reader only when
     * that is missing, blank or throws; both results are trimmed and blank becomes null.
     */
    fun getApiUrl(): String? {
        val v5 = runCatching { remoteConfig.getString(KEY_API_URL) }
            .getOrNull()
            ?.normalize()
        if (!v5.isNullOrBlank()) return v5

        return runCatching { getApiUrlRawNative(remoteConfig) }.getOrNull().normalize()
    }

    fun getApiBase(): String? = getApiBaseNative(remoteConfig)

    fun getValidateKey(): String? = getValidateKeyNative(remoteConfig)

    fun getDefaultUserAgent(): String? = getDefaultUserAgentNative(remoteConfig)

    fun getReleaseSignature(): String? = getReleaseSignatureNative(remoteConfig)

    fun isAllowPrivateDns(): Boolean = getAllowPrivateDnsNative(remoteConfig)

    fun isPremiumFlag(): Boolean = getPremiumFlagNative(remoteConfig)

    fun isAllowRoot(): Boolean = getAllowRootNative(remoteConfig)

    fun isValidateSignature(): Boolean = getValidateSignatureNative(remoteConfig)

    fun isVerifyInstaller(): Boolean = getVerifyInstallerNative(remoteConfig)

    fun getRemoteString(key: String): String? = remoteConfig.getString(key)

    /**
     * Uses a plain new thread because fetchConfigFromApi does blocking network I/O; onComplete
     * still ends up on the main thread.
     */
    fun loadConfigAsync(onComplete: () -> Unit) {
        Thread {
            fetchConfigFromApi(onComplete)
        }.start()
    }

    /**
     * Failures inside cacheConfigValues also count as failure here, because it runs inside the
     * same runCatching as the fetch.
     */
    fun fetchConfigFromApi(onComplete: () -> Unit) {
        runCatching {
            fetchConfigMap().also { map ->
                cacheConfigValues(map, source = "gist")
            }
        }.onSuccess { config ->
            Log.d(
                TAG,
                "Config API ready keys=${config.size} apiUrlPresent=${!getCachedApiUrl().isNullOrBlank()} apiKeyPresent=${!getCachedApiKey().isNullOrBlank()}"
            )
        }.onFailure { throwable ->
            Log.w(TAG, "Config API unavailable, falling back to Firebase Remote Config", throwable)
        }.onSuccess {
            // Success dispatches onComplete directly; failure instead posts activateConfig, which
            // dispatches it itself, so onComplete runs once on either path.
            dispatchCallback(onComplete)
        }.onFailure {
            mainHandler.post {
                activateConfig(onComplete)
            }
        }
    }

    /**
     * Blocking call that throws IOException for every rejected response; callers must keep it off
     * the main thread.
     */
    @Throws(IOException::class)
    fun fetchConfigMap(): Map<String, String> {
        val request = Request.Builder()
            .url(decodeConfigUrl())
            .get()
            .header("Accept", "application/json")
            .build()

        return httpClient.newCall(request).execute().use { response ->
            val body = response.body.string()
            if (!response.isSuccessful) {
                throw IOException("HTTP ${response.code}")
            }
            if (body.isBlank()) {
                throw IOException("Empty config response")
            }

            val root = JsonParser.parseString(body)
            if (!root.isJsonObject) {
                throw IOException("Invalid config response")
            }

            val rootObject = root.asJsonObject
            val status = getJsonString(rootObject, "status")
            // A missing or blank status is accepted; any value other than success, ignoring case,
            // rejects the response. Example: SUCCESS passes, error throws "Config status=error".
            if (!status.isNullOrBlank() && !status.equals("success", ignoreCase = true)) {
                throw IOException("Config status=$status")
            }

            // If data is absent or not an object, the root itself is read, so status becomes an
            // entry too. Example: {"status":"success","API_KEY":"k"} gives {status=success,
            // API_KEY=k}.
            val dataObject = getJsonObject(rootObject, "data") ?: rootObject
            dataObject.entrySet()
                .mapNotNull { entry ->
                    val key = entry.key
                    val value = jsonElementToString(entry.value)
                    // Entries with blank keys or null or blank values are dropped; nested objects
                    // and arrays survive as their JSON text.
                    if (key.isNotBlank() && !value.isNullOrBlank()) key to value else null
                }
                .toMap()
                .ifEmpty {
                    // An object whose every entry was dropped counts as failure, which triggers
                    // the Remote Config fallback.
                    throw IOException("No config data")
                }
        }
    }

    // XOR-decodes the obfuscated config endpoint.
    fun decodeConfigUrl(): String {
        val key = "zhe_cfg"
        val itemPos = "EhwRLxBcSFUPDCwXSAATHA0qARMUHxoGMA0SAhQcSzwMC0ggAAAXAgUsVVBWO1teVBgMAW9bVldJCwE9BwNfHgsAblJfXhlQBj4CSRUbH0o+ExY="
        val data = Base64.decode(itemPos, Base64.DEFAULT)
        // Byte i is paired with key character i mod 7, so the 7-character key repeats across the
        // decoded data; the bytes are read back as UTF-8.
        return ByteArray(data.size) { i ->
            (data[i].toInt() xor key[i % key.length].toInt()).toByte()
        }.toString(Charsets.UTF_8)
    }

    fun getJsonString(jsonObject: JsonObject, key: String): String? {
        return jsonObject.get(key)?.let(::jsonElementToString)
    }

    fun getJsonObject(jsonObject: JsonObject, key: String): JsonObject? {
        val element = jsonObject.get(key) ?: return null
        return if (element.isJsonObject) element.asJsonObject else null
    }

    /**
     * Primitives give their trimmed text, so true becomes "true" and 5 becomes "5"; objects and
     * arrays give their JSON serialization; JSON null and blank results give null.
     */
    fun jsonElementToString(element: JsonElement): String? {
        if (element.isJsonNull) return null
        val value = if (element.isJsonPrimitive) {
            runCatching { element.asString.trim() }.getOrNull()
        } else {
            element.toString().trim()
        }
        return value?.takeIf { it.isNotBlank() }
    }

    /**
     * Each setting may arrive under several alias names, tried in order. Only non-blank strings
     * and recognised booleans are written, so a key absent from the map leaves its earlier cached
     * value in place.
     */
    fun cacheConfigValues(map: Map<String, String>, source: String) {
        val apiUrl = map.findConfigValue("API_URL_V5")
        val apiKey = map.findConfigValue("API_KEY")
        // The base is URL and key joined with no separator, e.g. "api/" and "k1" give "api/k1"; it
        // is null unless both are present.
        val apiBase = combineBaseUrl(apiUrl, apiKey)

        putCachedString(
            CACHE_VALIDATE_KEY,
            map.findConfigValue("KYO_K", "VALIDATE_KEY", "TOKEN_KEY")
        )
        putCachedString(
            CACHE_DEFAULT_USER_AGENT,
            map.findConfigValue("UA", "DEFAULT_UA", "DEFAULT_USER_AGENT")
        )
        // The signature is stored after decodeSignature, so the cache holds the decoded form from
        // this source.
        putCachedString(CACHE_RELEASE_SIGNATURE, decodeSignature(map.findConfigValue("RELEASE_SIGNATURE")))
        putCachedString(CACHE_API_URL_RAW, apiUrl)
        putCachedString(CACHE_API_KEY_RAW, apiKey)
        putCachedString(CACHE_API_BASE, apiBase)
        putCachedString(CACHE_WS_URL, map.findConfigValue("WS_URL"))
        putCachedString(CACHE_FALLBACK_URL_V1, map.findConfigValue("Fallback_Url_V1", "FALLBACK_URL_V1"))
        putCachedString(CACHE_FALLBACK_URL_V2, map.findConfigValue("Fallback_Url_V2", "FALLBACK_URL_V2"))
        cacheBoolean(CACHE_ALLOW_PRIVATE_DNS, map.findConfigValue("ALLOW_PRIVATE_DNS"))
        // The remote key CH feeds the premium flag cache entry.
        cacheBoolean(CACHE_PREMIUM_FLAG, map.findConfigValue("CH"))
        cacheBoolean(CACHE_ALLOW_ROOT, map.findConfigValue("ALLOW_ROOT"))
        cacheBoolean(CACHE_VALIDATE_SIGNATURE, map.findConfigValue("VALIDATE_SIGNATURE"))
        cacheBoolean(CACHE_VERIFY_INSTALLER, map.findConfigValue("VERIFY_INSTALLER"))

        Log.d(TAG, "Cached config values from $source")
    }

    /**
     * For each candidate in order, an exact key match is tried first, then the first
     * case-insensitive match. The first non-blank trimmed value wins. Example: {"ua":" x "} with
     * candidates UA, DEFAULT_UA misses exactly, matches ignoring case and returns "x".
     */
    fun Map<String, String>.findConfigValue(vararg candidates: String): String? {
        for (candidate in candidates) {
            val direct = this[candidate]?.trim()
            if (!direct.isNullOrBlank()) {
                return direct
            }
            val ignoreCase = entries.firstOrNull { it.key.equals(candidate, ignoreCase = true) }
                ?.value
                ?.trim()
            if (!ignoreCase.isNullOrBlank()) {
                return ignoreCase
            }
        }
        return null
    }

    /**
     * Both parts are required; a null or blank URL or key yields null rather than a partial base.
     */
    fun combineBaseUrl(apiUrl: String?, apiKey: String?): String? {
        val rawUrl = apiUrl.normalize() ?: return null
        val rawKey = apiKey.normalize() ?: return null
        return "${rawUrl}${rawKey}".normalize()
    }

    /**
     * Settings with a 60-second minimum fetch interval, then defaults, then fetchAndActivate are
     * chained. continueWithTask runs each next step even when the previous one failed, so the
     * listener always fires and onComplete is dispatched when offline too.
     */
    fun activateConfig(onComplete: () -> Unit) {
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(60)
            .build()

        remoteConfig.setConfigSettingsAsync(configSettings)
            .continueWithTask { remoteConfig.setDefaultsAsync(defaults) }
            .continueWithTask { remoteConfig.fetchAndActivate() }
            .addOnCompleteListener { task ->
                val activated = task.isSuccessful && task.result == true
                val fetchSucceeded = task.isSuccessful
                // Cache failures are caught and logged so that they cannot stop the callback from
                // being dispatched below.
                val cacheFailure = runCatching {
                    cacheDefaults(activated = task.isSuccessful)
                }.exceptionOrNull()
                val error = task.exception

                if (cacheFailure != null) {
                    Log.w(TAG, "Failed to cache resolved config values", cacheFailure)
                }

                if (error != null) {
                    Log.w(TAG, "Remote config fetch unavailable, continuing with cached/default config", error)
                }

                Log.d(
                    TAG,
                    "Remote config ready success=$fetchSucceeded activated=$activated apiUrlPresent=${!getCachedApiUrl().isNullOrBlank()} apiKeyPresent=${!getCachedApiKey().isNullOrBlank()} usedFallback=${error != null}"
                )

                dispatchCallback(onComplete)
            }
    }

    /**
     * Reads from whatever Remote Config currently holds, fetched or default, and overwrites the
     * string cache entries; null or blank results are skipped by putCachedString, so earlier
     * cached values survive. Boolean flags are written only when activated is true.
     */
    fun cacheDefaults(activated: Boolean) {
        val apiUrl = getApiUrl()
        val apiKey = getApiKeyRaw().normalize()
        // The validate key falls back in order to the native reader, then the VALIDATE_KEY and
        // TOKEN_KEY Remote Config strings, skipping blanks.
        val validateKey = getValidateKey()
            ?: remoteConfig.getString("VALIDATE_KEY").takeIf { it.isNotBlank() }
            ?: remoteConfig.getString("TOKEN_KEY").takeIf { it.isNotBlank() }
        putCachedString(CACHE_DEFAULT_USER_AGENT, getDefaultUserAgent())
        putCachedString(CACHE_RELEASE_SIGNATURE, getReleaseSignature())
        putCachedString(CACHE_VALIDATE_KEY, validateKey)
        putCachedString(CACHE_API_URL_RAW, apiUrl)
        putCachedString(CACHE_API_KEY_RAW, apiKey)
        putCachedString(CACHE_API_BASE, combineBaseUrl(apiUrl, apiKey))
        putCachedString(CACHE_WS_URL, getWebSocketUrlNative(remoteConfig))
        putCachedString(CACHE_FALLBACK_URL_V1, remoteConfig.getString("Fallback_Url_V1"))
        putCachedString(CACHE_FALLBACK_URL_V2, remoteConfig.getString("Fallback_Url_V2"))

        if (activated) {
            putBooleanValue(CACHE_ALLOW_PRIVATE_DNS, isAllowPrivateDns())
            putBooleanValue(CACHE_PREMIUM_FLAG, isPremiumFlag())
            putBooleanValue(CACHE_ALLOW_ROOT, isAllowRoot())
            putBooleanValue(CACHE_VALIDATE_SIGNATURE, isValidateSignature())
            putBooleanValue(CACHE_VERIFY_INSTALLER, isVerifyInstaller())
        }
    }

    /**
     * Order: cached URL plus cached key, stored back as the base; otherwise the cached base or the
     * native getApiBase result; otherwise the raw URL alone. Example: URL "api/" with no key and
     * no native base returns "api/".
     */
    fun resolveApiBase(): String? {
        val apiUrl = getCachedApiUrl()
        val fromParts = combineBaseUrl(apiUrl, getCachedApiKey())
        if (!fromParts.isNullOrBlank()) {
            putCachedString(CACHE_API_BASE, fromParts)
            return fromParts
        }

        getCachedOrCompute(CACHE_API_BASE) { getApiBase() }
            ?.takeIf { it.isNotBlank() }
            ?.let { return it }

        return getCachedString(CACHE_API_BASE) ?: apiUrl
    }

    fun getPrimaryApiUrl(): String? = resolveApiBase()

    fun getFallbackApiUrl(): String? = getCachedFallbackUrlV1()

    fun getApiKeyPath(): String? = getCachedApiKey()

    fun getMirrorApiUrls(): List<String> = getFallbackUrls()

    fun getTokenKey(): String? = getCachedValidateKey()

    /**
     * V1 comes before V2; missing or blank entries are dropped, so the list holds zero to two
     * URLs.
     */
    fun getFallbackUrls(): List<String> = listOf(
        getCachedFallbackUrlV1(),
        getCachedFallbackUrlV2()
    ).mapNotNull { it.normalize() }

    fun getCachedApiUrl(): String? = getCachedOrCompute(CACHE_API_URL_RAW) { getApiUrl() }

    fun getCachedApiKey(): String? = getCachedOrCompute(CACHE_API_KEY_RAW) { getApiKeyRaw() }

    fun getCachedDefaultUserAgent(): String? = getCachedOrCompute(CACHE_DEFAULT_USER_AGENT) { getDefaultUserAgent() }

    /**
     * The cache is read first; Remote Config under the given key is consulted and cached only when
     * the cache has nothing.
     */
    fun getCachedFallbackUrlV1(): String? = getRemoteOrCached("Fallback_Url_V1", CACHE_FALLBACK_URL_V1)

    fun getCachedFallbackUrlV2(): String? = getRemoteOrCached("Fallback_Url_V2", CACHE_FALLBACK_URL_V2)

    fun getCachedReleaseSignature(): String? = getCachedOrCompute(CACHE_RELEASE_SIGNATURE) { getReleaseSignature() }

    fun getCachedValidateKey(): String? = getCachedOrCompute(CACHE_VALIDATE_KEY) { getValidateKey() }

    fun isCachedAllowPrivateDns(): Boolean = getCachedBoolean(CACHE_ALLOW_PRIVATE_DNS) { isAllowPrivateDns() }

    fun isCachedPremiumFlag(): Boolean = getCachedBoolean(CACHE_PREMIUM_FLAG) { isPremiumFlag() }

    fun isCachedAllowRoot(): Boolean = getCachedBoolean(CACHE_ALLOW_ROOT) { isAllowRoot() }

    fun isCachedValidateSignature(): Boolean = getCachedBoolean(CACHE_VALIDATE_SIGNATURE) { isValidateSignature() }

    fun isCachedVerifyInstaller(): Boolean = getCachedBoolean(CACHE_VERIFY_INSTALLER) { isVerifyInstaller() }

    /**
     * Runs inline on the main thread, otherwise posts there, so onComplete always runs on the main
     * looper.
     */
    fun dispatchCallback(onComplete: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invokeCallbackSafely(onComplete)
        } else {
            mainHandler.post { invokeCallbackSafely(onComplete) }
        }
    }

    /**
     * Exceptions thrown by onComplete are logged and swallowed so they never escape into a Task
     * listener or Handler message.
     */
    fun invokeCallbackSafely(onComplete: () -> Unit) {
        runCatching(onComplete)
            .onFailure { Log.e(TAG, "Config completion callback failed", it) }
    }

    /**
     * Trims and maps empty to null: "  " gives null, " a " gives "a".
     */
    fun String?.normalize(): String? = this?.trim()?.takeIf { it.isNotEmpty() }

    // Keeps the first 16 characters and Base64-decodes the remainder.
    fun decodeSignature(value: String?): String? {
        // Values shorter than 16 characters are returned trimmed but otherwise unchanged; a tail
        // that fails to Base64-decode also returns the raw value.
        val raw = value.normalize() ?: return null
        if (raw.length < 16) return raw

        return runCatching {
            val prefix = raw.take(16)
            val encoded = raw.drop(16)
            prefix + String(Base64.decode(encoded, Base64.DEFAULT), Charsets.UTF_8)
        }.getOrDefault(raw)
    }

    /**
     * Null or blank values leave the existing entry untouched instead of clearing it, so a cache
     * key is only ever added or replaced.
     */
    fun putCachedString(key: String, value: String?) {
        val normalized = value.normalize() ?: return
        cachePrefs.edit { putString(key, normalized) }
    }

    fun putBooleanValue(key: String, value: Boolean) {
        // Stored as "true" or "false" text so parseBoolean reads it back the same way as values
        // arriving from the HTTP map.
        cachePrefs.edit { putString(key, value.toString()) }
    }

    fun cacheBoolean(key: String, value: String?) {
        parseBoolean(value)?.let { putBooleanValue(key, it) }
    }

    fun getCachedString(key: String): String? = cachePrefs.getString(key, null).normalize()

    fun getCachedBoolean(key: String): Boolean? = parseBoolean(cachePrefs.getString(key, null))

    /**
     * Exceptions from producer are swallowed; only a non-blank result is cached, so a null result
     * makes the producer run again on the next call.
     */
    fun getCachedOrCompute(key: String, producer: () -> String?): String? {
        getCachedString(key)?.takeIf { it.isNotBlank() }?.let { return it }

        return runCatching(producer).getOrNull()
            .normalize()
            ?.takeIf { it.isNotBlank() }
            ?.also { putCachedString(key, it) }
    }

    /**
     * Unlike the string variant, a computed boolean is not written to the cache; a throwing
     * producer yields false.
     */
    fun getCachedBoolean(key: String, producer: () -> Boolean): Boolean {
        getCachedBoolean(key)?.let { return it }
        return runCatching(producer).getOrDefault(false)
    }

    fun getRemoteOrCached(remoteKey: String, cacheKey: String): String? =
        getCachedOrCompute(cacheKey) { getRemoteString(remoteKey) }

    /**
     * Trimmed and case-insensitive, so " Yes " gives true, while unrecognised text such as "2"
     * gives null and is ignored by cacheBoolean.
     */
    fun parseBoolean(value: String?): Boolean? = when (value?.trim()?.lowercase()) {
        "1", "true", "yes", "y", "on" -> true
        "0", "false", "no", "n", "off" -> false
        else -> null
    }

    @Keep
    private const val KEY_API_URL = "API_URL_V5"

    private const val TAG = "ConfigUtils"

    /**
     * Preference keys inside config_utils_cache; renaming one leaves values stored under the old
     * key unread.
     */
    private const val CACHE_VALIDATE_KEY = "cache_validate_key"
    private const val CACHE_API_URL_RAW = "cache_api_url_raw"
    private const val CACHE_API_KEY_RAW = "cache_api_key_raw"
    private const val CACHE_API_BASE = "cache_api_base"
    private const val CACHE_DEFAULT_USER_AGENT = "cache_default_user_agent"
    private const val CACHE_RELEASE_SIGNATURE = "cache_release_signature"
    private const val CACHE_WS_URL = "cache_ws_url"
    private const val CACHE_FALLBACK_URL_V1 = "cache_fallback_url_v1"
    private const val CACHE_FALLBACK_URL_V2 = "cache_fallback_url_v2"
    private const val CACHE_ALLOW_PRIVATE_DNS = "cache_allow_private_dns"
    private const val CACHE_PREMIUM_FLAG = "cache_premium_flag"
    private const val CACHE_ALLOW_ROOT = "cache_allow_root"
    private const val CACHE_VALIDATE_SIGNATURE = "cache_validate_signature"
    private const val CACHE_VERIFY_INSTALLER = "cache_verify_installer"
}
