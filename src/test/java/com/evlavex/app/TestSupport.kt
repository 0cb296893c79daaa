package com.evlavex.app

import android.os.Looper
import com.evlavex.app.utils.ConfigUtils
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import stub.StubServer

/**
 * Starts the stand-in backend and points the app's own configuration cache (the values the remote
 * configuration would have cached) at it.
 */
fun startBackend(keyPath: String? = null, mirror: String? = null): StubServer {
    val server = StubServer()
    ConfigUtils.cachePrefs.edit().clear().commit()
    ConfigUtils.putCachedString("cache_api_url_raw", server.apiUrl)
    ConfigUtils.putCachedString("cache_api_key_raw", keyPath ?: server.apiKeyQuery)
    ConfigUtils.putCachedString("cache_fallback_url_v1", mirror)
    return server
}

/** Runs the main looper until condition holds, for background work that posts back to it. */
fun idleUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}
