/*
 * Checks how AppPreferences builds the API base and playlist URL from a cached raw API URL and
 * key. The key may be given as "?key=…" or as a path segment. It also checks how UrlResolver
 * splits a full data URL back into its base and key and matches key paths.
 */
package app.backend

import app.web.UrlResolver
import com.evlavex.app.utils.ConfigUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UrlBuildingTest {

    /**
     * Clearing first keeps values from an earlier test out of the cache. commit writes
     * synchronously, so the AppPreferences built next reads the new values.
     */
    private fun configure(apiUrl: String, key: String) {
        ConfigUtils.cachePrefs.edit().clear().commit()
        ConfigUtils.putCachedString("cache_api_url_raw", apiUrl)
        ConfigUtils.putCachedString("cache_api_key_raw", key)
    }

    @Test
    fun keyAsQueryParameterStaysInTheQuery() {
        configure("http://127.0.0.1:8080/api/", "?key=abc")
        val prefs = AppPreferences()

        // The trailing slash of the API URL is dropped before the query is appended, and /data is
        // inserted before the query in the playlist URL.
        assertEquals("http://127.0.0.1:8080/api?key=abc", prefs.apiBaseUrl)
        assertEquals("http://127.0.0.1:8080/api/data?key=abc", prefs.sourcePlaylist.single().text)
    }

    @Test
    fun keyInThePathIsNotRepeatedAsAQueryParameter() {
        configure("http://127.0.0.1:8080/api/", "abc/")
        val prefs = AppPreferences()

        // With a path key, the key sits between /api and /data, and no ?key= parameter is added.
        assertEquals("http://127.0.0.1:8080/api/abc/data", prefs.sourcePlaylist.single().text)
    }

    @Test
    fun resolverFindsTheServerBaseAndTheKey() {
        assertEquals("http://h.example.com/api?key=k", UrlResolver.resolve(" http://h.example.com/api/data?key=k "))
        // Input that is not a URL yields an empty string, not an exception.
        assertEquals("", UrlResolver.resolve("not a url"))
        assertEquals("abc", UrlResolver.keyFromPath("?key=abc"))
        assertTrue(UrlResolver.matchesPath("/api/abc/data", "/abc"))
        assertFalse(UrlResolver.matchesPath("/api/data", "key=abc"))
    }
}
