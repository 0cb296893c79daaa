package app.backend

import com.evlavex.app.startBackend
import org.junit.Assert.assertEquals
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
            assertEquals("mv-2", server.requests.last { it.path == "/api/playinfo" }.query.substringAfter("id=").substringBefore("&"))
        }
    }
}
