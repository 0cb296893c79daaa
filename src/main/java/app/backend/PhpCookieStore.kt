/*
 * Persists the backend's OkHttp cookies across app restarts in private SharedPreferences. A single
 * instance from getInstance keeps the cookies in a list guarded by lock. Every read and write
 * drops expired entries, and each change rewrites the whole JSON list. OkHttp calls loadForRequest
 * and saveFromResponse, while hasAuthCookies tells other code whether any of the backend's auth
 * cookie names is present.
 */
package app.backend

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class PhpCookieStore private constructor(context: Context) : CookieJar {
    /**
     * The application context is used, so the process-wide singleton holds no Activity.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("php_backend_cookie_store", Context.MODE_PRIVATE)
    private val gson = Gson()
    private val lock = Any()
    /**
     * Read at construction, so the stored list is loaded on the thread that first calls
     * getInstance.
     */
    private val cookies = loadStoredCookies().toMutableList()

    fun clearStore() {
        synchronized(lock) {
            cookies.clear()
            prefs.edit().remove(KEY_COOKIES).apply()
        }
    }

    fun hasCookieNamed(names: Set<String>): Boolean = synchronized(lock) {
        evictExpired()
        cookies.any { cookie -> names.contains(cookie.name) }
    }

    private fun loadStoredCookies(): List<Cookie> {
        val raw = prefs.getString(KEY_COOKIES, null) ?: return emptyList()
        val type = object : TypeToken<List<StoredCookie>>() {}.type
        // Unreadable stored JSON yields an empty store, and entries that Cookie.Builder rejects
        // are dropped.
        val stored = runCatching { gson.fromJson<List<StoredCookie>>(raw, type) }.getOrNull().orEmpty()
        val now = System.currentTimeMillis()
        return stored.mapNotNull { it.toCookie() }.filter { !isExpired(now, it) }
    }

    private fun persistCookies() {
        val now = System.currentTimeMillis()
        val payload = cookies
            .filter { !isExpired(now, it) }
            .map(StoredCookie::fromCookie)
        prefs.edit().putString(KEY_COOKIES, gson.toJson(payload)).apply()
    }

    private fun evictExpired() {
        val now = System.currentTimeMillis()
        // Writes back only when something was removed.
        if (cookies.removeAll { isExpired(now, it) }) {
            persistCookies()
        }
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> = synchronized(lock) {
        evictExpired()
        cookies.filter { it.matches(url) }
    }

    /**
     * The parameter shadows the field, so the stored list is reached as this.cookies.
     */
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        synchronized(lock) {
            if (cookies.isEmpty()) return
            val now = System.currentTimeMillis()
            cookies.forEach { incoming ->
                this.cookies.removeAll { isSameCookie(incoming, it) }
                if (!isExpired(now, incoming)) {
                    this.cookies += incoming
                }
            }
            persistCookies()
        }
    }

    private data class StoredCookie(
        val name: String,
        val value: String,
        val expiresAt: Long,
        val domain: String,
        val path: String,
        val secure: Boolean,
        val httpOnly: Boolean,
        val hostOnly: Boolean,
        val persistent: Boolean,
    ) {
        /**
         * Non-persistent cookies are saved too, and are rebuilt here without an expiry.
         */
        fun toCookie(): Cookie? = runCatching {
            Cookie.Builder()
                .name(name)
                .value(value)
                .path(path)
                .apply {
                    if (hostOnly) hostOnlyDomain(domain) else domain(domain)
                    if (secure) secure()
                    if (httpOnly) httpOnly()
                    if (persistent) expiresAt(expiresAt)
                }
                .build()
        }.getOrNull()

        companion object {
            fun fromCookie(cookie: Cookie): StoredCookie = StoredCookie(
                name = cookie.name,
                value = cookie.value,
                expiresAt = cookie.expiresAt,
                domain = cookie.domain,
                path = cookie.path,
                secure = cookie.secure,
                httpOnly = cookie.httpOnly,
                hostOnly = cookie.hostOnly,
                persistent = cookie.persistent,
            )
        }
    }

    companion object {
        private const val KEY_COOKIES = "cookies_json"

        private val authCookieNames = setOf(
            "evlavex_token",
            "evlavex_license_key",
            "evlavex_device_id",
            "evlavex_auth_mode",
        )

        @Volatile
        private var instance: PhpCookieStore? = null

        /**
         * Double-checked locking on the companion, so concurrent first calls build one store.
         */
        fun getInstance(context: Context): PhpCookieStore =
            instance ?: synchronized(this) {
                instance ?: PhpCookieStore(context).also { instance = it }
            }

        fun hasAuthCookies(context: Context): Boolean =
            getInstance(context).hasCookieNamed(authCookieNames)

        /**
         * Equality counts as expired, so a cookie expiring exactly now is dropped.
         */
        private fun isExpired(now: Long, cookie: Cookie): Boolean = cookie.expiresAt <= now

        private fun isSameCookie(incoming: Cookie, existing: Cookie): Boolean =
            existing.name == incoming.name && existing.domain == incoming.domain && existing.path == incoming.path
    }
}
