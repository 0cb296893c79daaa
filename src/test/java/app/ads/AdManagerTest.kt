/*
 * A Robolectric test that a channel click on the main screen first opens an eligible custom ad's
 * URL instead of playing, and that the next click on the same channel plays it.
 */
package app.ads

import android.content.Intent
import app.model.PlayData
import com.evlavex.app.PlayerActivity
import com.evlavex.app.clickItem
import com.evlavex.app.idleUntil
import com.evlavex.app.settle
import com.evlavex.app.startBackend
import com.evlavex.app.startMainScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class AdManagerTest {

    @Test
    fun customAdOpensItsUrlInsteadOfPlayback_andTheNextClickPlays() {
        startBackend().use { server ->
            val activity = startMainScreen(server)
            activity.binding.castList.clickItem(0)
            idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
            val ad = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, ad.action)
            // The ad link is opened with ACTION_VIEW at its URL on the test backend.
            assertEquals("${server.baseUrl}/ads/offer-3", ad.dataString)
            settle(400)
            // After settling nothing else starts, so the ad replaced playback rather than coming
            // before it.
            assertEquals(null, shadowOf(activity).nextStartedActivity)

            // The alternation picks the second eligible ad next, and there is none.
            activity.binding.castList.clickItem(0)
            idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
            val player = shadowOf(activity).nextStartedActivity
            assertEquals(PlayerActivity::class.java.name, player.component!!.className)
            // With no ad left to show, the second click starts the first channel.
            assertEquals(PlayData(0, 0), player.getParcelableExtra<PlayData>("PlayData"))
        }
    }
}
