/*
 * Robolectric tests of playback from the main screen. Movies and channels that have parts open a
 * picker dialog, and a pick starts PlayerActivity with the matching PlayData. Parts a movie does
 * not carry are fetched from /playinfo, open pickers come back when the screen is recreated from
 * saved state, and a premium channel asks for an active license first. Custom ads are cleared up
 * front so each click reaches playback.
 */
package app.adapters

import android.app.Instrumentation
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import app.backend.AppPreferences
import app.model.AppConfig
import app.model.LicenseInfo
import app.model.PlayData
import com.evlavex.app.MainActivity
import com.evlavex.app.PlayerActivity
import com.evlavex.app.R
import com.evlavex.app.clickItem
import com.evlavex.app.dialog.SubSeriesDialog
import com.evlavex.app.idleUntil
import com.evlavex.app.settle
import com.evlavex.app.startBackend
import com.evlavex.app.startMainScreen
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import androidx.fragment.app.DialogFragment

/** A click on a channel or movie of the main screen, through the ad chain to PlayerActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class PlaybackTest {

    /** The main screen on the stand-in playlist, without its custom ads (AdManagerTest has those). */
    private fun mainScreen(server: stub.StubServer): MainActivity =
        startMainScreen(server).also { AppConfig.instance.customAd.clear() }

    /**
     * Waits for the dialog fragment with this tag, settles it and returns the list view from its
     * dialog window.
     */
    private fun MainActivity.picker(tag: String, list: Int): RecyclerView {
        idleUntil { supportFragmentManager.findFragmentByTag(tag) != null }
        settle()
        return (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!.findViewById(list)
    }

    private fun MainActivity.startedPlayer(): Intent {
        idleUntil { shadowOf(this).peekNextStartedActivity() != null }
        // Consumes the started intent and fails unless it targets PlayerActivity.
        return shadowOf(this).nextStartedActivity.also { assertEquals(PlayerActivity::class.java.name, it.component!!.className) }
    }

    @Test
    fun freeMovieWithPartsOpensThePickerAndAPickStartsThePlayer() {
        startBackend().use { server ->
            val activity = mainScreen(server)
            activity.binding.playButton.performClick()
            // After playButton, the first item of seasonList is a movie with parts, so the part
            // picker opens.
            activity.binding.seasonList.clickItem(0)

            activity.picker("sub_movie_dialog", R.id.recyclerViewSubMovies).clickItem(1)
            val intent = activity.startedPlayer()
            // The pick is carried both inside PlayData, with isSubMovie and subMvId 1 for the
            // second part, and as separate isSubMovie and subMvId extras.
            assertEquals(PlayData(2, 0, isMovie = true, isSubMovie = true, subMvId = 1), intent.getParcelableExtra<PlayData>("PlayData"))
            assertEquals(true, intent.getBooleanExtra("isSubMovie", false))
            assertEquals(1, intent.getIntExtra("subMvId", -1))
        }
    }

    @Test
    fun movieWithRemotePartsAsksPlayInfoForThem() {
        startBackend().use { server ->
            val activity = mainScreen(server)
            activity.binding.playButton.performClick()
            activity.binding.seasonList.clickItem(1)

            activity.picker("sub_movie_dialog", R.id.recyclerViewSubMovies).clickItem(1)
            // This movie's parts come from the backend: its /playinfo request carries id=mv-2.
            assertTrue(server.requests.any { it.path.endsWith("/playinfo") && it.query.contains("id=mv-2") })
            val intent = activity.startedPlayer()
            assertEquals(PlayData(2, 1, isMovie = true), intent.getParcelableExtra<PlayData>("PlayData"))
            // Here PlayData marks no part; the chosen part is passed by its id, mv-2-s2, the
            // second entry that /playinfo returned.
            assertEquals("mv-2-s2", intent.getStringExtra("preferredSubMovieId"))
        }
    }

    @Test
    fun freeChannelWithPartsOpensThePickerAndAPickStartsThePlayer() {
        startBackend().use { server ->
            val activity = mainScreen(server)
            activity.binding.castList.clickItem(1)

            activity.picker("sub_channel_dialog", R.id.recyclerView).clickItem(1)
            val intent = activity.startedPlayer()
            // The second channel has parts, and picking the second part gives subChId 1.
            assertEquals(PlayData(0, 1, isSubChannel = true, subChId = 1), intent.getParcelableExtra<PlayData>("PlayData"))
        }
    }

    @Test
    fun openPickersComeBackWhenTheScreenIsRecreated() {
        startBackend().use { server ->
            val activity = mainScreen(server)
            activity.binding.castList.clickItem(1)
            activity.picker("sub_channel_dialog", R.id.recyclerView)
            activity.binding.playButton.performClick()
            activity.binding.seasonList.clickItem(0)
            activity.picker("sub_movie_dialog", R.id.recyclerViewSubMovies)
            // A series part dialog is shown directly with no items, since only its restoration is
            // under test.
            SubSeriesDialog(emptyList()) {}.show(activity.supportFragmentManager, "sub_series_dialog")
            settle()

            // The saved state is built as the system would build it and passed to a new
            // MainActivity. Each of the three picker dialogs must come back showing.
            val state = Bundle().also { Instrumentation().callActivityOnSaveInstanceState(activity, it) }
            val restored = Robolectric.buildActivity(MainActivity::class.java).setup(state).get()
            settle()
            for (tag in listOf("sub_channel_dialog", "sub_movie_dialog", "sub_series_dialog")) {
                assertTrue(tag, (restored.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!.isShowing)
            }
        }
    }

    @Test
    fun premiumChannelNeedsAnActiveLicence() {
        startBackend().use { server ->
            val activity = mainScreen(server)
            // Without a license, the premium channel shows a toast, opens the account dialog and
            // starts nothing.
            activity.binding.castList.clickItem(2)
            idleUntil { activity.supportFragmentManager.findFragmentByTag("account_dialog") != null }
            assertEquals("Only Premium Users.", ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(activity).nextStartedActivity)

            AppPreferences().setLicenseKey("KEY-1")
            // A stored key plus an active license entry with that key is what lets the second
            // click reach the player.
            AppConfig.instance.license.add(Gson().fromJson("""{"license_key":"KEY-1","status":"active"}""", LicenseInfo::class.java))
            settle(400)
            activity.binding.castList.clickItem(2)
            assertEquals(PlayData(0, 2), activity.startedPlayer().getParcelableExtra<PlayData>("PlayData"))
        }
    }
}
