/*
 * Robolectric tests of PhpBackendClient against the test backend. They cover fetching play info
 * for one id, and sending a login token only while it is not about to expire.
 */
package app.backend

import com.evlavex.app.startBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhpBackendClientTest {

    @Test
    fun playInfoListsTheSubMoviesOfTheIdAskedFor() {
        startBackend().use { server ->
            val source = AppPreferences().sourcePlaylist.first().text

            val info = PhpBackendClient().fetchPlayInfo(source, "mv-2")

            assertEquals(listOf("mv-2-s1", "mv-2-s2"), info.subMovies.map { it.id })
            // The id reaches the backend as the id query parameter of /api/playinfo.
            assertEquals("mv-2", server.requests.last { it.path == "/api/playinfo" }.query.substringAfter("id=").substringBefore("&"))
        }
    }

    @Test
    fun aLoginTokenIsSentOnlyWhileItHasMoreThanFiveMinutesLeft() {
        startBackend().use { server ->
            val preferences = AppPreferences()
            val source = preferences.sourcePlaylist.first().text
            // Reads the Authorization header of the latest /api/data request.
            val authorization = { server.requests.last { it.path == "/api/data" }.headers["Authorization"] }

            // 3600 s is well over five minutes, so this token is sent as a Bearer header. With 60
            // s, which is under five minutes, the token is left out.
            preferences.saveLoginSession("fresh", 3600)
            assertTrue(!preferences.isLoginExpiringSoon())
            PhpBackendClient().fetchPlaylist(source, preferences, false, "ALL") {}
            assertEquals("Bearer fresh", authorization())

            preferences.saveLoginSession("expiring", 60)
            assertTrue(preferences.isLoginExpiringSoon())
            PhpBackendClient().fetchPlaylist(source, preferences, false, "ALL") {}
            assertNotEquals("Bearer expiring", authorization())

            // saveSession follows the same five-minute rule for isAuthExpiringSoon: 60 s counts as
            // expiring soon and 3600 s does not.
            preferences.saveSession("session", "Bearer", 60)
            assertTrue(preferences.isAuthExpiringSoon())
            preferences.saveSession("session", "Bearer", 3600)
            assertTrue(!preferences.isAuthExpiringSoon())
        }
    }
}
