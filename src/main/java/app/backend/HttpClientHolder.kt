/*
 * Supplies OkHttp clients shared by the whole process through the companion fields. The base
 * client has fixed timeouts, the shared cookie store, the app TLS socket factory with
 * SystemTrustManager, and a network interceptor that passes each response Date header to
 * ServerTimeSync. Holders built with cacheEnabled get a second client derived from the base client
 * that adds a 10 MiB disk cache. Both clients are created lazily, once, under one lock.
 */
package app.backend

import com.evlavex.app.App
import okhttp3.Cache
import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.util.concurrent.TimeUnit

class HttpClientHolder(private val cacheEnabled: Boolean) {

    private fun buildClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .retryOnConnectionFailure(true)
            .cookieJar(PhpCookieStore.getInstance(App.appContext))
        // Paired with SystemTrustManager, which defers every check to the platform default trust
        // store.
        val sock = App.newTlsSocketFactory()
        return builder
            .sslSocketFactory(sock, SystemTrustManager())
            .addNetworkInterceptor(ServerDateInterceptor())
            .build()
    }

    fun getClient(): OkHttpClient {
        // Double-checked: the volatile read skips the lock once the client exists, and the second
        // read inside the lock stops two threads from both building it.
        val base = sharedClient ?: synchronized(lock) {
            sharedClient ?: buildClient().also { sharedClient = it }
        }
        // With caching on, one client derived through newBuilder holds the only Cache object on the
        // directory, shared by every caching holder.
        if (!cacheEnabled) return base
        return cachedClient ?: synchronized(lock) {
            val cacheDir = File(App.appContext.cacheDir, "com.evlavex.app.extra.HttpClient")
            // newBuilder reuses the base client's settings, including the connection pool, and
            // only adds the cache.
            cachedClient ?: base.newBuilder()
                .cache(Cache(cacheDir, CACHE_SIZE))
                .build().also { cachedClient = it }
        }
    }

    fun newCall(request: Request): Call {
        return getClient().newCall(request)
    }

    // Feeds the server "Date" header of every response into the time sync.
    private class ServerDateInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val response = chain.proceed(chain.request())
            // As a network interceptor this does not run for responses served from the cache, so
            // stored Date headers are not fed into the time sync.
            response.header("Date")?.let { dateHeader ->
                if (dateHeader.isNotBlank()) {
                    ServerTimeSync.parseHttpDate(App.appContext, dateHeader)
                }
            }
            return response
        }
    }

    companion object {
        @Volatile
        private var sharedClient: OkHttpClient? = null
        @Volatile
        private var cachedClient: OkHttpClient? = null
        private val lock = Any()
        /**
         * 10 × 1024 × 1024 bytes, or 10 MiB of disk cache.
         */
        private const val CACHE_SIZE = 10 * 1024 * 1024L
    }
}
