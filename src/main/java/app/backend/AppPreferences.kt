/*
 * Persists app state in the default SharedPreferences and derives values from it: auth and login
 * sessions with expiry times, a stable device id, the license key, a payment recovery record,
 * player settings and a check cooldown. Time-sensitive values use ServerTimeSync's cached server
 * time when there is one and fall back to the device clock, so stored timestamps and expiry checks
 * share one clock. Source URLs are built from the configured API base, the mirror bases and the
 * active host, and a key query parameter is then added or removed according to the configured key
 * path. Signed JWTs combine the device id, any active license and a resynced server time.
 * resetActivation and clearSessionState chain the clearing of auth, login, cookie, cooldown and
 * cache state.
 */
package app.backend

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.widget.Toast
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import app.model.AppConfig
import app.model.PlayData
import app.model.Preferences
import app.payment.PaymentSession
import app.web.BrowserLauncher
import app.web.UrlResolver
import app.backend.ServerTimeSync as TimeSync
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evlavex.app.App
import com.evlavex.app.R
import com.evlavex.app.utils.ConfigUtils
import com.evlavex.app.utils.CryptoUtils
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import okhttp3.Request
import java.io.File
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Each instance binds to App.currentApplication when constructed. Its init block runs after every
 * property initializer above it and migrates the unscoped license key.
 */
class AppPreferences {
    private val context = App.currentApplication
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * One Editor is created per instance and shared by most setters, each of which calls apply()
     * right after its put. The payment methods instead open their own prefs.edit() so that several
     * keys land in a single apply.
     */
    private val editor: SharedPreferences.Editor = prefs.edit()

    val appId: String by lazy { context.packageName }
    /**
     * The preference name is scoped by package name: for package a.b it is LICENSE_KEY_a.b.
     */
    val licenseKeyPrefKey: String get() = "LICENSE_KEY_$appId"

    /**
     * This is read fresh on every access. It is the cached server time when ServerTimeSync has
     * one, otherwise the device clock.
     */
    private val nowMillis: Long
        get() = TimeSync.cachedServerTime(context) ?: System.currentTimeMillis()

    val serverTimeMillis: Long
        get() = nowMillis

    /**
     * Volatile so that the unlocked fast path in getDeviceId sees a value written inside the
     * synchronized block by another thread.
     */
    @Volatile
    private var cachedDeviceId: String? = null

    var authToken: String?
        get() = prefs.getString("AUTH_TOKEN", null)
        set(value) { editor.putString("AUTH_TOKEN", value).apply() }

    var authTokenType: String?
        get() = prefs.getString("AUTH_TOKEN_TYPE", null)
        set(value) { editor.putString("AUTH_TOKEN_TYPE", value).apply() }

    /**
     * Absolute expiry in milliseconds on the nowMillis clock. A value of 0 means unknown, and
     * isAuthExpiringSoon then reports not expiring.
     */
    var authExpiresAt: Long
        get() = prefs.getLong("AUTH_EXPIRES_AT", 0L)
        set(value) { editor.putLong("AUTH_EXPIRES_AT", value).apply() }

    fun setAuthPenalty(value: String?) {
        editor.putString("AUTH_PENALTY", value).apply()
    }

    /**
     * Converts a relative lifetime into an absolute time: 3600 seconds at nowMillis 1,000,000
     * gives 4,600,000. A null, zero or negative lifetime gives 0, the unknown-expiry marker.
     */
    private fun loginExpiryMillis(expiresInSeconds: Long?): Long = expiresInSeconds?.takeIf { it > 0 }?.let { nowMillis + it * 1000L } ?: 0L

    fun saveSession(token: String?, tokenType: String?, expiresInSeconds: Long?) {
        authToken = token
        authTokenType = tokenType
        // Both the raw lifetime (0 when null) and the derived absolute expiry are stored.
        setAuthExpiresIn(expiresInSeconds ?: 0L)
        authExpiresAt = loginExpiryMillis(expiresInSeconds)
    }

    fun setAuthMessage(value: String?) {
        editor.putString("AUTH_MESSAGE", value).apply()
    }

    /**
     * AUTH_MESSAGE and AUTH_PENALTY survive this call; clearSessionState removes them as well.
     */
    fun clearAuthToken() {
        editor
            .remove("AUTH_TOKEN")
            .remove("AUTH_TOKEN_TYPE")
            .remove("AUTH_EXPIRES_IN")
            .remove("AUTH_EXPIRES_AT")
            .apply()
    }

    fun setAuthExpiresIn(value: Long) {
        editor.putLong("AUTH_EXPIRES_IN", value).apply()
    }

    fun saveLoginSession(token: String?, expiresInSeconds: Long?) {
        loginAuthToken = token
        loginAuthExpiresAt = loginExpiryMillis(expiresInSeconds)
    }

    fun clearLoginAuth() {
        editor
            .remove("LOGIN_AUTH_TOKEN")
            .remove("LOGIN_AUTH_EXPIRES_AT")
            .apply()
    }

    /**
     * Clears auth and login tokens, the auth message and penalty, and finally the PhpCookieStore,
     * so no cookie session outlives the stored tokens.
     */
    fun clearSessionState() {
        clearAuthToken()
        clearLoginAuth()

        editor
            .remove("AUTH_MESSAGE")
            .remove("AUTH_PENALTY")
            .apply()
        // The cookie store is cleared after the preference removals have been queued.
        PhpCookieStore.getInstance(context).clearStore()
    }

    /**
     * Resolves a stable id in a fixed order: memory cache, then preferences, then the backup file
     * in filesDir, then a new random UUID. Double-checked locking on this instance stops two
     * threads from generating different UUIDs.
     */
    fun getDeviceId(): String {
        // This is the unlocked fast path once an id is cached.
        cachedDeviceId?.let { return it }

        synchronized(this) {
            // Checks again after taking the lock, because another thread may have filled the cache
            // while this one waited.
            cachedDeviceId?.let { return it }

            normalizeDeviceId(prefs.getString("DEVICE_ID", null))?.let { stored ->
                cachedDeviceId = stored
                // Rewrites the backup file, and the preference too if it differs after
                // normalising, so both stores agree with the value in use.
                mirrorDeviceId(stored)
                return stored
            }

            // Preferences held no usable id, so it is restored from the file and written back to
            // both stores.
            readDeviceIdBackup()?.let { backup ->
                persistDeviceId(backup, "backup")
                return backup
            }

            // A fresh UUID is used only when neither store has an id; persistDeviceId writes it to
            // both.
            val generated = UUID.randomUUID().toString()
            persistDeviceId(generated, "generated")
            return generated
        }
    }

    /**
     * Deletes the internal and external cache directories together with their contents. The
     * boolean results are ignored, so a partial failure is only visible in the file system.
     */
    fun clearCache() {
        deleteRecursively(context.cacheDir)
        context.externalCacheDir?.let { deleteRecursively(it) }
        Log.d("Preferences", "Cache cleared successfully.")
    }

    /**
     * Deletes depth-first, children before the directory, because File.delete fails on a non-empty
     * directory. It stops and returns false at the first entry that cannot be deleted, and a null
     * file also returns false.
     */
    private fun deleteRecursively(file: File?): Boolean {
        if (file != null && file.isDirectory) {
            val children = file.list()!!
            for (child in children) {
                if (!deleteRecursively(File(file, child))) {
                    return false
                }
            }
        }
        return file != null && file.delete()
    }

    fun setLicenseKey(licenseKey: String?) {
        editor.putString(licenseKeyPrefKey, licenseKey).apply()
    }

    val licenseKey: String?
        get() = prefs.getString(licenseKeyPrefKey, null)

    /**
     * Drops the session and enters login mode without wiping the cache. The license key is removed
     * only when disableLoginMode is true.
     */
    fun clearLicenseAndNotice(
        noticeMessage: String? = null,
        disableLoginMode: Boolean = true
    ) {
        resetActivation(
            clearLicense = disableLoginMode,
            clearCache = false
        )
        // The notice is stored after the reset for consumePendingLogoutNotice to show later. A
        // null or blank message removes any earlier notice.
        pendingLogoutNotice = noticeMessage
    }

    /**
     * Removes the whole payment record in one apply: the identity keys listed here plus the detail
     * keys from removePaymentFields.
     */
    fun clearLastPaymentRecord() {
        prefs.edit().apply {
            remove("LAST_PAYMENT_EMAIL")
            remove("LAST_PAYMENT_METHOD")
            remove("LAST_PAYMENT_PLAN_ID")
            remove("LAST_PAYMENT_CREATED_AT")
            removePaymentFields(this)
            apply()
        }
    }

    /**
     * Read-once: a non-blank notice is removed as it is read, so it is shown a single time. A
     * blank value is returned without clearing.
     */
    fun consumePendingLogoutNotice(): String? {
        val message = pendingLogoutNotice
        if (!message.isNullOrBlank()) {
            pendingLogoutNotice = null
        }
        return message
    }

    fun openLink(context: Context, link: String) {
        BrowserLauncher.openUrl(context, Uri.parse(link))
    }

    /**
     * On API 30 and later this uses WindowInsetsController, letting a swipe reveal the bars
     * temporarily. Older versions use the deprecated immersive-sticky flags for the same effect.
     */
    fun hideSystemBars(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.window.setDecorFitsSystemWindows(false)
            val controller = activity.window.insetsController
            controller?.hide(WindowInsets.Type.systemBars())
            controller?.hide(WindowInsets.Type.navigationBars())
            controller?.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            @Suppress("DEPRECATION")
            activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
    }

    /**
     * The list is rebuilt on every access and never written back, so changes a caller makes to it
     * are not saved.
     */
    val sourcePlaylist: ArrayList<Preferences>
        get() {
            val list = ArrayList<Preferences>()

            // 1️⃣ Load user-saved sources (encrypted)
            val encrypted = prefs.getString("SOURCES_PLAYLIST", null)
            if (!encrypted.isNullOrBlank()) {
                val type = object : TypeToken<ArrayList<Preferences>>() {}.type

                // The stored value may be encrypted or plain JSON. Decrypting and then parsing is
                // tried first, plain parsing second, and if both fail the saved list is ignored.
                val parsed = runCatching {
                    val decrypted = CryptoUtils.run { encrypted.decrypt() }
                    Gson().fromJson<ArrayList<Preferences>>(decrypted, type)
                }.getOrNull() ?: runCatching {
                    Gson().fromJson<ArrayList<Preferences>>(encrypted, type)
                }.getOrNull()

                // Null entries and entries with blank text are dropped before merging.
                parsed?.let { loaded ->
                    list.addAll(loaded.filterNotNull().filter { it.text.isNotBlank() })
                }
            }

            // 2️⃣ Build default source from current config
            val defaultUrl = getFirstSourceUrl("data").ifBlank {
                val base = apiBaseUrl.ifBlank {
                    (ConfigUtils.getPrimaryApiUrl() ?: ConfigUtils.getFallbackApiUrl()).orEmpty().trimEnd('/')
                }
                if (base.isNotBlank()) "$base/data" else ""
            }

            val defaultPreference = Preferences().apply {
                text = defaultUrl
                enabled = true
            }

            if (defaultUrl.isNotBlank()) {
                if (list.isEmpty()) {
                    list.add(defaultPreference)
                    Log.d("Preferences", "Using default source: ${defaultPreference.text}")
                } else if (list.size == 1 && list[0].text != defaultUrl) {
                    Log.d("Preferences", "Updating primary source to match current config: $defaultUrl")
                    list[0].text = defaultUrl
                    list[0].enabled = true
                }
            } else if (list.isEmpty()) {
                Log.e("Preferences", "No usable default source because API configuration is missing")
            }

            // 3️⃣ Ensure at least one enabled source
            val hasEnabled = list.any { it.enabled }
            // When every source is disabled, the last one is re-enabled so that at least one stays
            // active.
            if (!hasEnabled && list.isNotEmpty()) {
                list.last().enabled = true
            }

            val enabledCount = list.count { it.enabled }
            Log.d("Preferences", "Resolved ${list.size} source(s), active=$enabledCount")
            return list
        }

    /**
     * Resolved through UrlResolver from the primary config URL, or the fallback when there is no
     * primary.
     */
    val apiBaseUrl: String
        get() = UrlResolver.resolveBaseUrl(configuredUrl = ConfigUtils.getPrimaryApiUrl() ?: ConfigUtils.getFallbackApiUrl())

    private fun getFirstSourceUrl(path: String): String {
        return getSourceUrls(path).firstOrNull().orEmpty()
    }

    private fun buildSourceUrl(base: String, path: String): String? {
        if (base.isBlank()) {
            return null
        }

        val pathBaseUrl = base.substringBefore("?").trimEnd('/')
        val baseQuery = base.substringAfter("?", "")
        val combined = "$pathBaseUrl/${path.trimStart('/')}"
        // Request.Builder.url throws on an unparseable URL; in that case the unparsed combined
        // string is returned without key handling.
        val parsedForKey = runCatching { Request.Builder().url(combined).build().url }.getOrNull() ?: return combined

        val builder = parsedForKey.newBuilder()
        if (baseQuery.isNotBlank()) {
            // Each name=value pair is applied with setQueryParameter, so a repeated name keeps
            // only its last value. A pair without = gets an empty value.
            baseQuery.split("&")
                .map { it.trim() }
                .filter { it.isNotBlank() }
                .forEach { pair ->
                    val name = pair.substringBefore("=").trim()
                    val value = pair.substringAfter("=", "").trim()
                    if (name.isNotBlank()) {
                        builder.setQueryParameter(name, value)
                    }
                }
        }

        // A leading ? or & on the configured key path is stripped before it is compared or used.
        val configuredKey = ConfigUtils.getApiKeyPath()
            ?.trim()
            ?.removePrefix("?")
            ?.removePrefix("&")
            .orEmpty()

        val pathAlreadyMatches = UrlResolver.matchesPath(parsedForKey.encodedPath, configuredKey)
        val existingKey = builder.build().queryParameter("key")
        // A key is added only when the URL has none yet, a key path is configured, that path does
        // not start with a slash, and the URL's path does not already match it.
        if (existingKey.isNullOrBlank() && configuredKey.isNotBlank() && !configuredKey.startsWith("/") && !pathAlreadyMatches) {
            val extractedKey = UrlResolver.keyFromPath(configuredKey)
            if (extractedKey.isNotBlank()) {
                builder.setQueryParameter("key", extractedKey)
            }
        }

        val finalUrl = builder.build()
        val normalizedCurrentKey = finalUrl.queryParameter("key")?.trim()
        // The key parameter is removed entirely when the final path already matches either the
        // current key or the configured key path.
        if (UrlResolver.matchesPath(finalUrl.encodedPath, normalizedCurrentKey) || UrlResolver.matchesPath(finalUrl.encodedPath, configuredKey)) {
            return finalUrl.newBuilder().removeAllQueryParameters("key").build().toString()
        }

        return finalUrl.toString()
    }

    /**
     * Returns distinct source URLs for path, built from the primary base and every mirror merged
     * onto it. Bases on the active host come first, and the result is empty when no base URL is
     * configured.
     */
    private fun getSourceUrls(path: String): List<String> {
        val base = apiBaseUrl
        if (base.isBlank()) {
            return emptyList()
        }

        // linkedSetOf keeps insertion order and drops repeated bases, so a mirror identical to the
        // primary base appears once.
        val apiBases = linkedSetOf(base)
        ConfigUtils.getMirrorApiUrls().forEach { apiBase ->
            val mergedBase = combineUrls(base, apiBase)
            if (mergedBase != null) {
                apiBases += mergedBase
            }
        }

        // Bases on the currently active host come first
        val activeHost = PhpBackendClient.activeHost()
        // The active host is matched as a case-insensitive prefix of the whole base string.
        val orderedBases = linkedSetOf<String>()
        if (!activeHost.isNullOrBlank()) {
            apiBases.filterTo(orderedBases) { it.startsWith(activeHost, ignoreCase = true) }
        }
        // Adding all bases afterwards appends the remaining ones; bases already present keep their
        // earlier position.
        orderedBases.addAll(apiBases)

        val sourceUrls = linkedSetOf<String>()
        orderedBases.forEach { apiBase ->
            val url = buildSourceUrl(apiBase, path)
            if (url != null) {
                sourceUrls += url
            }
        }
        return sourceUrls.toList()
    }

    fun combineUrls(baseUrl: String, otherUrl: String): String? {
        val baseHttp = runCatching { Request.Builder().url(baseUrl).build().url }.getOrNull() ?: return null
        val overrideHttp = runCatching { Request.Builder().url(otherUrl).build().url }.getOrNull() ?: return null

        val basePath = baseHttp.encodedPath.ifBlank { "/" }
        // An empty or root override path counts as none, so the base path is used unchanged.
        val overridePath = overrideHttp.encodedPath.takeIf { it.isNotBlank() && it != "/" }
        val overrideBasePath = overridePath?.trimEnd('/').orEmpty()
        val mergedPath = when {
            overrideBasePath.isBlank() -> basePath
            basePath == "/" -> overrideBasePath
            else -> overrideBasePath + basePath
        }

        // The override URL's own query is discarded; only the base's query parameters are
        // re-added.
        val mergedUrl = overrideHttp.newBuilder()
            .encodedPath(mergedPath)
            .query(null)

        baseHttp.queryParameterNames.forEach { name ->
            baseHttp.queryParameterValues(name).forEach { value ->
                mergedUrl.addQueryParameter(name, value)
            }
        }

        return mergedUrl.build().toString()
    }

    /**
     * True only when the stored key equals a configured license whose status is "active", compared
     * case-insensitively. The first entry with a matching key decides the result.
     */
    val isLicenseActive: Boolean
        get() {
            val userLicense = licenseKey ?: return false

            AppConfig.instance.license.forEach { license ->
                if (license.licenseKey == userLicense) {
                    return license.status.equals("active", ignoreCase = true)
                }
            }

            return false
        }

    /**
     * These helpers either store a value or remove the key, so an absent value clears what an
     * earlier save left behind.
     */
    private fun putTrimmedStringOrRemove(editor: SharedPreferences.Editor, key: String, value: String?) {
        val normalized = value?.trim().orEmpty()
        if (normalized.isBlank()) {
            editor.remove(key)
        } else {
            editor.putString(key, normalized)
        }
    }

    private fun putIntOrRemove(editor: SharedPreferences.Editor, key: String, value: Int?) {
        if (value == null) {
            editor.remove(key)
        } else {
            editor.putInt(key, value)
        }
    }

    private fun putLongOrRemove(editor: SharedPreferences.Editor, key: String, value: Long?) {
        if (value == null) {
            editor.remove(key)
        } else {
            editor.putLong(key, value)
        }
    }

    var lastWatched: PlayData
        get() {
            // Reading through prefs.all avoids the ClassCastException that getString throws when
            // the key holds another type. A missing or non-string value yields PlayData(-1, -1).
            val stored = prefs.all["LAST_WATCHED"]
            return if (stored is String) {
                Gson().fromJson(stored, PlayData::class.java)
            } else {
                PlayData(-1, -1)
            }
        }
        set(value) {
            editor.putString("LAST_WATCHED", Gson().toJson(value)).apply()
        }

    fun getIgnoredVersion(): Int {
        return prefs.getInt("IGNORED_VERSION", 0)
    }

    /**
     * The secret is the first settings entry's jScr, or ConfigUtils.getTokenKey() when that is
     * null. The token also carries a playerMode claim.
     */
    fun getPlayerToken(mode: String): String? {
        val secretKey = AppConfig.instance.settings
            .firstOrNull()
            ?.jScr
            ?: ConfigUtils.getTokenKey()

        if (secretKey.isNullOrEmpty()) {
            Log.e("Preferences", "Token Key is null or empty for player mode")
            return null
        }

        return createSignedToken(
            mode = mode,
            secret = secretKey,
            extraClaims = mapOf("playerMode" to true)
        )
    }

    /**
     * Uses the ConfigUtils token key only and returns null when it is unset.
     */
    fun getModeToken(mode: String): String? {
        val tokenKey = ConfigUtils.getTokenKey() ?: return null
        return createSignedToken(mode, tokenKey)
    }

    fun getDefaultModeToken(mode: String): String? {
        val tokenKey = ConfigUtils.getTokenKey() ?: return null
        return createSignedToken(mode, tokenKey, mapOf("defaultMode" to true))
    }

    /**
     * Generates a payment-mode JWT signed with the payment secret (`pScr`).
     */
    fun getPaymentToken(mode: String = "pay", email: String? = null): String? {
        val paymentSecret = AppConfig.instance.settings.firstOrNull()?.pScr
        if (paymentSecret.isNullOrBlank()) {
            Log.e("Preferences", "Payment token key pScr is null or empty")
            return null
        }
        val claims = mutableMapOf<String, Any>()
        // The email is trimmed and included as a claim only when non-blank.
        email?.trim()?.takeIf { it.isNotBlank() }?.let { claims["email"] = it }
        return createSignedToken(mode, paymentSecret, claims)
    }

    var isLaunchAtBoot: Boolean
        get() = prefs.getBoolean("LAUNCH_AT_BOOT", false)
        set(launchAtBoot) {
            editor.putBoolean("LAUNCH_AT_BOOT", launchAtBoot).apply()
        }

    // Only modes 3 and 4 are kept; anything else falls back to 0
    var resizeMode: Int
        get() = prefs.getInt("RESIZE_MODE", 0).let {
            if (it == 3 || it == 4) it else 0
        }
        set(mode) {
            val normalizedMode = if (mode == 3 || mode == 4) mode else 0
            editor.putInt("RESIZE_MODE", normalizedMode).apply()
        }

    var isOpenLastWatched: Boolean
        get() = prefs.getBoolean("OPEN_LAST_WATCHED", false)
        set(openLastWatched) {
            editor.putBoolean("OPEN_LAST_WATCHED", openLastWatched).apply()
        }

    /**
     * Defaults to true until setFirstTime(false) is stored.
     */
    val isFirstTimeFlag: Boolean
        get() {
            return prefs.getBoolean("FIRST_TIME", true)
        }

    fun setFirstTime(firstTime: Boolean) {
        editor.putBoolean("FIRST_TIME", firstTime).apply()
    }

    fun setCheckMode(checkMode: Boolean) {
        editor.putBoolean("CHECK_MODE", checkMode).apply()
    }

    private val deviceIdFile: File
        get() = File(context.filesDir, "device_id.txt")

    /**
     * Caches the id, then writes it synchronously to preferences and to the backup file. Each
     * write is caught separately, so one failing store does not stop the other.
     */
    private fun persistDeviceId(deviceId: String, source: String) {
        val normalized = normalizeDeviceId(deviceId) ?: return
        cachedDeviceId = normalized

        val savedToPrefs = runCatching {
            prefs.edit(commit = true) {
                putString("DEVICE_ID", normalized)
            }
        }.isSuccess

        // A write failure here is only logged; the cached id is still returned to the caller.
        val savedToFile = runCatching {
            val file = deviceIdFile
            file.parentFile?.mkdirs()
            file.writeText(normalized)
        }.isSuccess

        // Only the first eight characters of the id reach the log.
        Log.d(
            "Preferences",
            "Persisted stable deviceId source=$source prefSaved=$savedToPrefs diskSaved=$savedToFile value=${normalized.take(8)}***"
        )
    }

    /**
     * Writes only the stores whose value differs, so a call when both stores already agree does no
     * disk writes.
     */
    private fun mirrorDeviceId(deviceId: String) {
        val normalized = normalizeDeviceId(deviceId) ?: return
        val prefValue = normalizeDeviceId(prefs.getString("DEVICE_ID", null))
        if (prefValue != normalized) {
            runCatching {
                prefs.edit(commit = true) { putString("DEVICE_ID", normalized) }
            }.onFailure { error ->
                Log.w("Preferences", "Failed to mirror deviceId into preferences", error)
            }
        }

        // A missing, unreadable or blank file compares as null and is rewritten.
        val fileValue = readDeviceIdBackup()
        if (fileValue != normalized) {
            runCatching {
                val file = deviceIdFile
                file.parentFile?.mkdirs()
                file.writeText(normalized)
            }.onFailure { error ->
                Log.w("Preferences", "Failed to mirror deviceId into backup file", error)
            }
        }
    }

    /**
     * Returns null for a missing file, a read error or content that is blank after trimming.
     */
    private fun readDeviceIdBackup(): String? {
        val file = deviceIdFile
        if (!file.exists()) return null

        return runCatching {
            normalizeDeviceId(file.readText())
        }.getOrNull()
    }

    /**
     * Surrounding whitespace is trimmed, and an empty result maps to null so that callers treat it
     * as missing.
     */
    private fun normalizeDeviceId(value: String?): String? {
        val normalized = value?.trim().orEmpty()
        return normalized.ifEmpty { null }
    }

    /**
     * True when the token expires within the threshold (or has expired). Returns false when there is
     * no token or the expiry is 0 (unknown). The default threshold of 300000 ms is 5 minutes.
     */
    fun isAuthExpiringSoon(thresholdMs: Long = 300000): Boolean {
        val token = authToken?.trim()
        if (token.isNullOrEmpty()) return false

        val expiresAt = authExpiresAt
        if (expiresAt <= 0L) return false

        // Example: expiresAt 1,000,000 with now 800,000 and the default threshold of 300,000 gives
        // 1,000,000 <= 1,100,000, so true.
        return expiresAt <= nowMillis + thresholdMs
    }

    /**
     * Applies the same rule as isAuthExpiringSoon to the login token and its expiry.
     */
    fun isLoginExpiringSoon(thresholdMs: Long = 300000): Boolean {
        val token = loginAuthToken?.trim()
        if (token.isNullOrEmpty()) return false

        val expiresAt = loginAuthExpiresAt
        if (expiresAt <= 0L) return false

        return expiresAt <= nowMillis + thresholdMs
    }

    /**
     * True while at least one rounded-up second of cooldown remains.
     */
    val hasCheckCooldown: Boolean
        get() = getCheckCooldownRemainingSeconds() > 0

    /**
     * A snapshot of the stored payment record as read by loadLastPaymentRecord. Nullable fields
     * mirror keys that may be absent, while expiresAtMs reads as 0 when unset.
     */
    data class PaymentRecoveryState(
        val email: String,
        val method: String?,
        val planId: String?,
        val createdAtMs: Long,
        val paymentId: String?,
        val adminId: String?,
        val planName: String?,
        val amountText: String?,
        val qrUrl: String?,
        val qrString: String?,
        val paymentUrl: String?,
        val paypalOrderId: String?,
        val uniqueAmount: Long?,
        val generatedAt: Long?,
        val expiresAt: String?,
        val expiresAtMs: Long,
        val lockMinutes: Int?,
        val countdownSeconds: Int?,
    )

    var isLoginMode: Boolean
        get() {
            return prefs.getBoolean("LOGIN_MODE", false)
        }
        set(loginMode) {
            editor.putBoolean("LOGIN_MODE", loginMode).apply()
        }

    var isOptimizePrebuffer: Boolean
        get() {
            return prefs.getBoolean("OPTIMIZE_PREBUFFER", true)
        }
        set(optimize) {
            editor.putBoolean("OPTIMIZE_PREBUFFER", optimize).apply()
        }

    var pendingLogoutNotice: String?
        get() {
            return prefs.getString("PENDING_LOGOUT_NOTICE", null)
        }
        set(noticeMessage) {
            // A null or blank notice removes the key, so a blank value is never stored.
            if (noticeMessage.isNullOrBlank()) {
                editor.remove("PENDING_LOGOUT_NOTICE").apply()
            } else {
                editor.putString("PENDING_LOGOUT_NOTICE", noticeMessage).apply()
            }
        }

    var loginAuthToken: String?
        get() {
            return prefs.getString("LOGIN_AUTH_TOKEN", null)
        }
        set(token) {
            editor.putString("LOGIN_AUTH_TOKEN", token).apply()
        }

    var loginAuthExpiresAt: Long
        get() {
            return prefs.getLong("LOGIN_AUTH_EXPIRES_AT", 0L)
        }
        set(loginAuthExpiresAt) {
            editor.putLong("LOGIN_AUTH_EXPIRES_AT", loginAuthExpiresAt).apply()
        }

    var playerBrightness: Float
        get() = prefs.getFloat("PLAYER_BRIGHTNESS", -1f)
        set(value) {
            editor.putFloat("PLAYER_BRIGHTNESS", value).apply()
        }

    var isReverseNavigation: Boolean
        get() {
            return prefs.getBoolean("REVERSE_NAVIGATION", true)
        }
        set(reverseNavigation) {
            editor.putBoolean("REVERSE_NAVIGATION", reverseNavigation).apply()
        }

    /**
     * Stores an absolute deadline: 30 seconds at reference time 1,000,000 gives 1,030,000.
     */
    fun setCheckCooldown(retryInSeconds: Int) {
        val referenceTimeMs = TimeSync.cachedServerTime(App.currentApplication) ?: System.currentTimeMillis()
        // Negative values clamp to 0, which makes the deadline equal to now, so no cooldown
        // remains.
        val cooldownMs = retryInSeconds.coerceAtLeast(0) * 1000L
        editor.putLong("CHECK_COOLDOWN_UNTIL_MS", referenceTimeMs + cooldownMs).apply()
    }

    fun clearCheckCooldown() {
        editor.remove("CHECK_COOLDOWN_UNTIL_MS").apply()
    }

    /**
     * Counts a refused login when countFailure is set; clearLicense also drops the refused key.
     */
    fun recordLoginFailure(countFailure: Boolean, clearLicense: Boolean) {
        // Read-modify-write on the counter: the stored count, default 0, is incremented by one.
        if (countFailure) editor.putInt("LOGIN_FAILURES", prefs.getInt("LOGIN_FAILURES", 0) + 1).apply()
        if (clearLicense) setLicenseKey(null)
    }

    fun resetLoginFailures() {
        editor.remove("LOGIN_FAILURES").apply()
    }

    /**
     * This has a side effect: loadLastPaymentRecord clears a record that is invalid or expired.
     */
    fun hasLastPaymentRecord(): Boolean {
        return loadLastPaymentRecord() != null
    }

    /**
     * Wipes the record and returns null when the email is blank, the creation time is missing or
     * the record is older than seven days on the server clock. Absent numeric detail keys come
     * back as null rather than 0.
     */
    fun loadLastPaymentRecord(): PaymentRecoveryState? {
        val email = prefs.getString("LAST_PAYMENT_EMAIL", null)?.trim().orEmpty()
        val createdAtMs = prefs.getLong("LAST_PAYMENT_CREATED_AT", 0L)
        if (email.isBlank() || createdAtMs <= 0L) {
            clearLastPaymentRecord()
            return null
        }

        // Seven days is 604,800,000 ms; a record created 604,800,001 ms ago is discarded.
        if (serverTimeMillis - createdAtMs > TimeUnit.DAYS.toMillis(7)) {
            clearLastPaymentRecord()
            return null
        }

        return PaymentRecoveryState(
            email = email,
            method = prefs.getString("LAST_PAYMENT_METHOD", null),
            planId = prefs.getString("LAST_PAYMENT_PLAN_ID", null),
            createdAtMs = createdAtMs,
            paymentId = prefs.getString("LAST_PAYMENT_ID", null),
            adminId = prefs.getString("LAST_PAYMENT_ADMIN_ID", null),
            planName = prefs.getString("LAST_PAYMENT_PLAN_NAME", null),
            amountText = prefs.getString("LAST_PAYMENT_AMOUNT_TEXT", null),
            qrUrl = prefs.getString("LAST_PAYMENT_QR_URL", null),
            qrString = prefs.getString("LAST_PAYMENT_QR_STRING", null),
            paymentUrl = prefs.getString("LAST_PAYMENT_PAYMENT_URL", null),
            paypalOrderId = prefs.getString("LAST_PAYMENT_PAYPAL_ORDER_ID", null),
            uniqueAmount = getLongOrNull("LAST_PAYMENT_UNIQUE_AMOUNT"),
            generatedAt = getLongOrNull("LAST_PAYMENT_GENERATED_AT"),
            expiresAt = prefs.getString("LAST_PAYMENT_EXPIRES_AT", null),
            expiresAtMs = prefs.getLong("LAST_PAYMENT_EXPIRES_AT_MS", 0L),
            lockMinutes = getIntOrNull("LAST_PAYMENT_LOCK_MINUTES"),
            countdownSeconds = getIntOrNull("LAST_PAYMENT_COUNTDOWN_SECONDS"),
        )
    }

    /**
     * Updates only the identity of the last payment. A blank email is ignored.
     */
    fun saveLastPaymentRecord(method: String?, planId: String?, email: String?) {
        val normalizedEmail = email?.trim().orEmpty()
        if (normalizedEmail.isBlank()) {
            return
        }
        val normalizedMethod = method?.trim()?.takeIf { it.isNotBlank() }
        val normalizedPlanId = planId?.trim()?.takeIf { it.isNotBlank() }

        val storedEmail = prefs.getString("LAST_PAYMENT_EMAIL", null).orEmpty()
        val storedMethod = prefs.getString("LAST_PAYMENT_METHOD", null)
        val storedPlanId = prefs.getString("LAST_PAYMENT_PLAN_ID", null)
        // The email is compared case-insensitively; method and plan use the trimmed values, with
        // blank treated as null. If any of them differs, the stored record counts as a different
        // payment.
        val changed = !(storedEmail.equals(normalizedEmail, ignoreCase = true) &&
            storedMethod == normalizedMethod &&
            storedPlanId == normalizedPlanId)
        val storedCreatedAt = prefs.getLong("LAST_PAYMENT_CREATED_AT", 0L)

        val paymentEditor = prefs.edit()
        paymentEditor.putString("LAST_PAYMENT_EMAIL", normalizedEmail)
        // A new payment restarts the record's age; an unchanged one keeps its original timestamp
        paymentEditor.putLong(
            "LAST_PAYMENT_CREATED_AT",
            if (changed || storedCreatedAt <= 0L) serverTimeMillis else storedCreatedAt
        )
        if (normalizedMethod == null) {
            paymentEditor.remove("LAST_PAYMENT_METHOD")
        } else {
            paymentEditor.putString("LAST_PAYMENT_METHOD", normalizedMethod)
        }
        if (normalizedPlanId == null) {
            paymentEditor.remove("LAST_PAYMENT_PLAN_ID")
        } else {
            paymentEditor.putString("LAST_PAYMENT_PLAN_ID", normalizedPlanId)
        }
        // Detail fields saved by savePaymentRecord are removed when the identity changed, so they
        // are not paired with the new identity.
        if (changed) {
            removePaymentFields(paymentEditor)
        }
        paymentEditor.apply()
    }

    /**
     * Stores the full payment session stamped with the server-time creation moment. A blank email
     * leaves the stored record untouched.
     */
    fun savePaymentRecord(payment: PaymentSession) {
        val email = payment.email.trim()
        if (email.isBlank()) {
            return
        }
        val createdAtMs = serverTimeMillis
        // Uses countdownSeconds when present, otherwise lockMinutes times 60, with lockMinutes
        // defaulting to 20 and raised to at least 1. With no countdown and lockMinutes 5 this
        // gives 300 s, so expiresAtMs is createdAt plus 300,000.
        val countdownSeconds = payment.countdownSeconds
            ?: ((payment.lockMinutes ?: 20).coerceAtLeast(1) * 60)
        // A zero or negative countdown still yields an expiry at least one second after creation.
        val expiresAtMs = countdownSeconds.coerceAtLeast(1) * 1000L + createdAtMs

        val paymentEditor = prefs.edit()
        paymentEditor.putString("LAST_PAYMENT_EMAIL", email)
        paymentEditor.putString("LAST_PAYMENT_METHOD", payment.method.name)
        paymentEditor.putString("LAST_PAYMENT_PLAN_ID", payment.planId)
        paymentEditor.putLong("LAST_PAYMENT_CREATED_AT", createdAtMs)
        paymentEditor.putString("LAST_PAYMENT_ID", payment.paymentId)
        paymentEditor.putString("LAST_PAYMENT_ADMIN_ID", payment.adminId)
        paymentEditor.putString("LAST_PAYMENT_PLAN_NAME", payment.planName)
        paymentEditor.putString("LAST_PAYMENT_AMOUNT_TEXT", payment.amountText)
        paymentEditor.putString("LAST_PAYMENT_EXPIRES_AT", payment.expiresAt)
        paymentEditor.putLong("LAST_PAYMENT_EXPIRES_AT_MS", expiresAtMs)
        // Optional strings are trimmed, and blank or null values remove the key so values from an
        // earlier payment do not linger.
        putTrimmedStringOrRemove(paymentEditor, "LAST_PAYMENT_QR_URL", payment.qrUrl)
        putTrimmedStringOrRemove(paymentEditor, "LAST_PAYMENT_QR_STRING", payment.qrString)
        putTrimmedStringOrRemove(paymentEditor, "LAST_PAYMENT_PAYMENT_URL", payment.paymentUrl)
        putTrimmedStringOrRemove(paymentEditor, "LAST_PAYMENT_PAYPAL_ORDER_ID", payment.paypalOrderId)
        putLongOrRemove(paymentEditor, "LAST_PAYMENT_UNIQUE_AMOUNT", payment.uniqueAmount)
        putLongOrRemove(paymentEditor, "LAST_PAYMENT_GENERATED_AT", payment.generatedAt)
        // The raw lockMinutes and countdownSeconds are stored rather than the derived defaults, so
        // a reload shows null where the session had none.
        putIntOrRemove(paymentEditor, "LAST_PAYMENT_LOCK_MINUTES", payment.lockMinutes)
        putIntOrRemove(paymentEditor, "LAST_PAYMENT_COUNTDOWN_SECONDS", payment.countdownSeconds)
        paymentEditor.apply()
    }

    /**
     * Removes only the detail keys. Email, method, plan id and creation time remain for callers
     * that keep the identity.
     */
    private fun removePaymentFields(editor: SharedPreferences.Editor): SharedPreferences.Editor {
        return editor
            .remove("LAST_PAYMENT_ID")
            .remove("LAST_PAYMENT_ADMIN_ID")
            .remove("LAST_PAYMENT_PLAN_NAME")
            .remove("LAST_PAYMENT_AMOUNT_TEXT")
            .remove("LAST_PAYMENT_QR_URL")
            .remove("LAST_PAYMENT_QR_STRING")
            .remove("LAST_PAYMENT_PAYMENT_URL")
            .remove("LAST_PAYMENT_PAYPAL_ORDER_ID")
            .remove("LAST_PAYMENT_UNIQUE_AMOUNT")
            .remove("LAST_PAYMENT_GENERATED_AT")
            .remove("LAST_PAYMENT_EXPIRES_AT")
            .remove("LAST_PAYMENT_EXPIRES_AT_MS")
            .remove("LAST_PAYMENT_LOCK_MINUTES")
            .remove("LAST_PAYMENT_COUNTDOWN_SECONDS")
    }

    /**
     * Copies the unscoped LICENSE_KEY into the package-scoped key only when the scoped key is
     * empty. The old key is removed in the same apply.
     */
    init {
        val legacyKey = prefs.getString("LICENSE_KEY", null)
        val currentKey = prefs.getString(licenseKeyPrefKey, null)
        if (!legacyKey.isNullOrEmpty() && currentKey.isNullOrEmpty()) {
            editor.putString(licenseKeyPrefKey, legacyKey).remove("LICENSE_KEY").apply()
            Log.d("Preferences", "Migrated legacy licenseKey → $licenseKeyPrefKey")
        }
    }

    /**
     * The contains check tells an absent key apart from a stored 0.
     */
    private fun getIntOrNull(key: String): Int? {
        return if (prefs.contains(key)) prefs.getInt(key, 0) else null
    }

    private fun getLongOrNull(key: String): Long? {
        return if (prefs.contains(key)) prefs.getLong(key, 0L) else null
    }

    /**
     * A full logout that removes the license, wipes the cache and discards any pending notice.
     */
    fun logoutWithToast() {
        resetActivation(clearLicense = true, clearCache = true)
        pendingLogoutNotice = null
        // Toast needs a thread with a Looper, so this method belongs on the main thread.
        Toast.makeText(context, context.getString(R.string.logout_success), Toast.LENGTH_SHORT).show()
    }

    /**
     * The shared reset used by logout and clearLicenseAndNotice. It optionally drops both scoped
     * and legacy license keys, clears session state and cookies, enters login mode, turns check
     * mode off, lifts the cooldown and optionally wipes the cache directories.
     */
    fun resetActivation(
        clearLicense: Boolean,
        clearCache: Boolean,
    ) {
        if (clearLicense) {
            editor.remove(licenseKeyPrefKey).remove("LICENSE_KEY").apply()
        }
        clearSessionState()
        isLoginMode = true
        setCheckMode(false)
        clearCheckCooldown()
        if (clearCache) clearCache()
    }

    /**
     * Computes the seconds left until the stored cooldown deadline, using the same clock choice as
     * setCheckCooldown.
     */
    fun getCheckCooldownRemainingSeconds(): Int {
        val nowMs = TimeSync.cachedServerTime(App.currentApplication) ?: System.currentTimeMillis()
        val cooldownUntilMs = prefs.getLong("CHECK_COOLDOWN_UNTIL_MS", 0L)
        // An unset deadline (0) or one already passed returns 0.
        if (cooldownUntilMs <= nowMs) return 0

        // Round up to whole seconds
        return ((cooldownUntilMs - nowMs + 999L) / 1000L).toInt().coerceAtLeast(0)
    }

    /**
     * The release URL for every base, in the same host order as the data sources.
     */
    val release: List<String>
        get() = getSourceUrls("release")

    /**
     * The getter returns a copy, so callers cannot mutate the set that SharedPreferences holds.
     */
    var hiddenEventKeys: Set<String>
        get() = prefs.getStringSet("HIDDEN_EVENT_KEYS", null)?.toSet() ?: emptySet()
        set(keys) {
            editor.putStringSet("HIDDEN_EVENT_KEYS", HashSet(keys)).apply()
        }

    /**
     * Builds an HS256 JWT valid for 92 seconds: iat and nbf are 2 s before now and exp is 90 s
     * after. For example, now 1,000,000 ms gives iat 998 s and exp 1,090 s. Returns null if
     * building or signing throws.
     */
    private fun createSignedToken(mode: String, secret: String, extraClaims: Map<String, Any> = emptyMap()): String? {
        val context = App.currentApplication
        var nowMs = System.currentTimeMillis()
        var serverTimeMs = TimeSync.cachedServerTime(context)
        // With no cached server time the drift counts as Long.MAX_VALUE.
        val driftMs = serverTimeMs?.let { abs(it - nowMs) } ?: Long.MAX_VALUE
        // Re-sync server time when it is missing, stale or drifts more than 10 minutes
        if (serverTimeMs == null || TimeSync.needsResync(context) || driftMs > 600_000L) {
            // After a sync attempt the cache is read again; if it is still null, the device clock
            // is used below.
            TimeSync.syncWithRetries(context)
            serverTimeMs = TimeSync.cachedServerTime(context)
        }
        if (serverTimeMs != null) {
            nowMs = serverTimeMs
        } else {
            Log.w("Preferences", "Token time fallback to system clock (cached/sync unavailable)")
        }

        // Backdating by 2 s lets a verifier whose clock runs slightly behind still accept nbf and
        // iat.
        val issuedAtMs = nowMs - 2_000L
        val issuedAt = Date(issuedAtMs)
        val expiration = Date(90_000L + nowMs)
        Log.d(
            "Preferences",
            "Token time nowMs=$nowMs iat=${issuedAt.time / 1000L} exp=${expiration.time / 1000L}"
        )
        // The same stable device id fills both the userId and deviceId claims.
        val userId = getDeviceId()
        // License claims are added only when isLicenseActive confirms the stored key.
        val activeLicenseKey = if (isLicenseActive) licenseKey else null

        return try {
            val builder = Jwts.builder()
                .setIssuer(context.packageName)
                .setIssuedAt(issuedAt)
                .setNotBefore(Date(issuedAtMs))
                .setExpiration(expiration)
                .claim("userId", userId)
                .claim("deviceId", userId)
                .claim("appId", appId)
                .claim("ipaddr", appId)
                .claim("nonce", UUID.randomUUID().toString())
                .claim("mode", mode)

            if (activeLicenseKey != null) {
                builder.claim("licenseKey", activeLicenseKey)
                builder.claim("licenseStatus", "active")
            }

            // Caller-specific claims, such as playerMode, defaultMode or email, are added after
            // the base claims.
            extraClaims.forEach { (key, value) ->
                builder.claim(key, value)
            }

            // The secret's UTF-8 bytes are used directly as the HMAC key.
            builder.signWith(SignatureAlgorithm.HS256, secret.toByteArray(Charsets.UTF_8))
                .compact()
        } catch (e: Exception) {
            Log.e("Preferences", "Error generating token: ${e.message}", e)
            null
        }
    }

    companion object
}
