/*
 * Drives SourceLoader end to end against the stub backend. Each test builds a Result listener and
 * runs one load in "ALL" mode over the preferences' playlist. It then waits for onComplete and
 * inspects either the merged AppConfig or the recorded error strings. The cases are a normal
 * playlist, a failing mirror racing a slow primary, a rejected key, a closed port and a license
 * key refused in login mode.
 */
package app.backend

import app.model.AppConfig
import app.model.Preferences
import com.evlavex.app.idleUntil
import com.evlavex.app.startBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.StubServer

@RunWith(RobolectricTestRunner::class)
class SourceLoaderTest {

    /**
     * Collects the listener callbacks. config stays null when nothing loaded, and a null error is
     * stored as an empty string so list comparisons stay exact.
     */
    private class Result : SourceLoader.SourceListener {
        var config: AppConfig? = null
        val errors = mutableListOf<String>()
        var done = false
        override fun onSourcesLoaded(config: AppConfig?) { this.config = config }
        override fun onSourceError(source: String, error: String?) { errors += error.orEmpty() }
        override fun onComplete() { done = true }
    }

    /**
     * The default argument is evaluated on every call, so a fresh AppPreferences is built after
     * the test has started its backend.
     */
    private fun load(sources: ArrayList<Preferences> = AppPreferences().sourcePlaylist): Result {
        val result = Result()
        // prepareSources has to run before processNext starts the first source. Results arrive
        // asynchronously, so load waits on done.
        SourceLoader().setMode("ALL").prepareSources(sources, result).processNext()
        idleUntil { result.done }
        return result
    }

    @Test
    fun playlistLoadsWithCategoriesChannelsAndMovies() {
        startBackend().use { server ->
            val result = load()

            assertEquals(emptyList<String>(), result.errors)
            val config = result.config!!
            assertEquals(listOf("Sports", "News", "Movies"), config.categories.map { it.name })
            assertEquals(3, config.categories[0].channels!!.size)
            assertEquals("mv-1", config.categories[2].movies!![0].id)
            // The custom ad custom_1 must appear exactly once, so a merge that duplicated it would
            // fail here.
            assertEquals(1, config.customAd.count { it.id == "custom_1" })
            // Confirms that the key reached the server as a query parameter on the data path.
            assertTrue(server.requests.any { it.path == "/api/data" && it.query.contains("key=stubkey") })
        }
    }

    @Test
    fun mirrorAnsweringServerErrorDoesNotStopThePrimary() {
        StubServer().use { mirror ->
            mirror.failure = 500 to "Internal error"
            startBackend(mirror = mirror.baseUrl).use { primary ->
                // The primary answers late, so the mirror's error comes first and the win does not cancel it.
                primary.delayMs = 500
                val result = load()

                // Three categories show that the primary's playlist still arrived although the
                // mirror failed first.
                assertEquals(3, result.config!!.categories.size)
                assertTrue(mirror.requests.any { it.path == "/api/data" })
            }
        }
    }

    @Test
    fun jsonErrorMessageBecomesTheFailureCode() {
        startBackend(keyPath = "?key=wrong").use {
            val result = load()

            assertNull(result.config)
            // The expected text joins a failure code, the HTTP status and the server's message,
            // for a single error and no config.
            assertEquals(listOf("auth-rejected:HTTP 403: Invalid API key"), result.errors)
        }
    }

    @Test
    fun unreachablePortIsANetworkError() {
        // Starting and closing the server at once leaves a port that nothing listens on.
        startBackend().close()
        val result = load()

        assertNull(result.config)
        // The error itself is the assertion message, so a failure prints what came back.
        assertTrue(result.errors.single(), result.errors.single().startsWith("network-error:"))
    }

    @Test
    fun loginModeKeyIsRefusedAndStartsTheCooldown() {
        startBackend().use { server ->
            val prefs = AppPreferences()
            prefs.setLicenseKey("KEY-123")
            prefs.isLoginMode = true

            val result = load()

            assertNull(result.config)
            // Only the failure code before the first colon is compared; the detail after it is not
            // checked.
            assertEquals("license-invalid", result.errors.single().substringBefore(":"))
            // The refusal sets the cooldown flag, and the POST to /api/login shows the key was
            // actually sent.
            assertTrue(prefs.hasCheckCooldown)
            assertTrue(server.requests.any { it.method == "POST" && it.path == "/api/login" })
        }
    }
}
