/*
 * Checks that one real request to the stub backend leaves a cached server time in ServerTimeSync.
 * It also checks that the cached time then moves forward with Robolectric's elapsed clock instead
 * of being fetched again. The second test checks that caching HttpClientHolder instances share one
 * OkHttp cache.
 */
package app.backend

import android.os.SystemClock
import com.evlavex.app.App
import com.evlavex.app.startBackend
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class ServerTimeSyncTest {

    @Test
    fun serverDateHeaderIsCachedAndAdvancesWithElapsedTime() {
        val context = App.appContext
        // The response is closed unread. The call is made only so that a server time is cached
        // before cachedServerTime is read below.
        startBackend().use { server ->
            HttpClientHolder(false).newCall(Request.Builder().url("${server.baseUrl}/api/data?key=stubkey").build())
                .execute().close()
        }

        val synced = ServerTimeSync.cachedServerTime(context)!!
        assertTrue(abs(synced - System.currentTimeMillis()) < 5_000)

        // Only the shadow elapsed clock moves. The cached value must grow by exactly 90_000 ms,
        // and 90 s must not yet be enough to require a resync.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(90))
        assertEquals(synced + 90_000, ServerTimeSync.cachedServerTime(context))
        assertTrue(!ServerTimeSync.needsResync(context))
        assertTrue(SystemClock.elapsedRealtime() > 0)
    }

    @Test
    fun cachingHoldersShareOneCache() {
        // Two separately built holders with caching on must return the identical Cache object, not
        // merely equal ones.
        assertSame(HttpClientHolder(true).getClient().cache, HttpClientHolder(true).getClient().cache)
    }
}
