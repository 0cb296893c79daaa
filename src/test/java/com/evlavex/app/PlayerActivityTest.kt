/*
 * Runs PlayerActivity against the stub backend, with AppConfig parsed from that server's own
 * playlist. The tests check from the requests the server records that the player fetched the right
 * stream with the right headers. Other tests cover a movie part chosen by index or by id, ClearKey
 * licence handling, the brightness swipe under the input lock and the track selection dialog.
 * setUp and tearDown give each test its own server.
 */
package com.evlavex.app

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import androidx.media3.common.C
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.MediaDrmCallback
import app.backend.PhpBackendClient
import app.model.AppConfig
import app.model.PlayData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stub.StubServer
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = startBackend()
        // The playlist comes from the same server the player will contact, so the indices in
        // PlayData point at its categories and items.
        AppConfig.instance = PhpBackendClient.parsePlaylist(URL("${server.apiUrl}data${server.apiKeyQuery}").readText())
    }

    @After
    fun tearDown() = server.close()

    /**
     * The extras block lets a test add intent extras beyond PlayData before the activity is built.
     */
    private fun launch(data: PlayData, extras: Intent.() -> Unit = {}): PlayerActivity {
        val intent = Intent().putExtra("PlayData", data).apply(extras)
        return Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
    }

    /**
     * Tests poll this through idleUntil until the player has asked for a path.
     */
    private fun requested(path: String) = server.requests.any { it.path == path }

    @Test
    fun channelPlaysItsUrlWithItsUserAgentAndHeaders() {
        val activity = launch(PlayData(0, 0))
        // Waiting for the first audio segment means both the playlist and the segment requests
        // exist before headers are checked.
        idleUntil { requested("/media/live/sport-one/0.aac") }

        val playlist = server.requests.first { it.path == "/media/live/sport-one.m3u8" }
        // The channel's user agent and referer reach the playlist request.
        assertEquals("StubPlayer/1.0", playlist.headers["User-agent"])
        assertEquals("${server.baseUrl}/", playlist.headers["Referer"])
        // Headers named X-Stream-… stay with the app.
        assertNull(playlist.headers["X-stream-token"])
        // The segment request carries the same user agent, so the headers apply beyond the first
        // request.
        assertEquals("StubPlayer/1.0", server.requests.first { it.path.endsWith(".aac") }.headers["User-agent"])
        assertTrue(activity.player!!.playWhenReady)
    }

    @Test
    fun movieWithAChosenPartPlaysThatPart() {
        // PlayData(2, 0) is category 2, item 0. subMvId 1 picks its second part, so long-road-2 is
        // fetched and the main file never is.
        launch(PlayData(2, 0, isMovie = true, isSubMovie = true, subMvId = 1)) {
            putExtra("isSubMovie", true)
            putExtra("subMvId", 1)
        }
        idleUntil { requested("/media/vod/long-road-2.m3u8") }
        assertTrue(server.requests.none { it.path == "/media/vod/long-road.m3u8" })

        // A part picked from the server's list arrives by id: the player asks /playinfo for it.
        launch(PlayData(2, 1, isMovie = true)) { putExtra("preferredSubMovieId", "mv-2-s2") }
        idleUntil { requested("/media/vod/night-harbour-2.m3u8") }
        // The lookup goes to /playinfo with the movie id mv-2, not the part id.
        assertTrue(server.requests.any { it.path.endsWith("/playinfo") && it.query.contains("id=mv-2") })
    }

    @Test
    fun clearKeyChannelGetsTheKeysFromItsLicence() {
        val activity = launch(PlayData(1, 1))
        idleUntil { requested("/media/live/world-secure.mpd") }

        // The current media item must carry a DRM configuration with the ClearKey scheme.
        val drm = activity.player!!.currentMediaItem!!.localConfiguration!!.drmConfiguration!!
        assertEquals(C.CLEARKEY_UUID, drm.scheme)
        // callback is a private field of DefaultDrmSessionManager. It is read by reflection so the
        // licence callback can be called directly with an empty request.
        val callback = DefaultDrmSessionManager::class.java.getDeclaredField("callback")
            .apply { isAccessible = true }.get(activity.drmSessionManager) as MediaDrmCallback
        val keys = String(callback.executeKeyRequest(C.CLEARKEY_UUID, ExoMediaDrm.KeyRequest(ByteArray(0), "")))
        // The callback must return a JSON key set in ClearKey response form, built from the
        // channel's licence.
        assertEquals(
            """{"keys":[{"kty":"oct","kid":"ABEiM0RVZneImaq7zN3u_w","k":"_-7dzLuqmYh3ZlVEMyIRAA"}],"type":"temporary"}""",
            keys
        )
    }

    /**
     * Sends a downward drag at a quarter of the view's width. It goes down at y 100, makes six
     * moves of 60 px each to y 460, then lifts at 200 ms.
     */
    private fun swipeDownOnLeftHalf(activity: PlayerActivity) {
        val view = activity.binding.playerView
        val time = SystemClock.uptimeMillis()
        val x = view.width / 4f
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 100f, 0))
        for (step in 1..6) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x, 100f + step * 60, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, 460f, 0))
    }

    @Test
    fun swipeOnTheLeftHalfReachesHandleBrightnessSwipeUnlessInputIsLocked() {
        val activity = launch(PlayData(0, 0))
        // The first click turns the input lock on. The swipe is then ignored, and brightness keeps
        // its negative default.
        activity.binding.iconImage.performClick()
        swipeDownOnLeftHalf(activity)
        assertTrue(activity.window.attributes.screenBrightness < 0f)

        // The second click unlocks the input. The same swipe now lowers the window brightness to
        // at most 0.45.
        activity.binding.iconImage.performClick()
        swipeDownOnLeftHalf(activity)
        assertTrue(activity.window.attributes.screenBrightness in 0f..0.45f)
    }

    @Test
    fun trackDialogListsTheStreamsTracks() {
        val activity = launch(PlayData(1, 1))
        // Tracks must be known before the dialog has anything to list.
        idleUntil { !activity.player!!.currentTracks.isEmpty }
        activity.binding.actionButton.performClick()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("track_selection") != null }

        val dialog = activity.supportFragmentManager.findFragmentByTag("track_selection")!!
        val tabs = dialog.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.track_selection_dialog_tab_layout)
        // The dialog must offer exactly a video tab and an audio tab.
        assertEquals(listOf("Video", "Audio"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val page = dialog.childFragmentManager.fragments.first().requireView()
        val labels = page.allTexts()
        // Some label must contain 640 and some 1280, so both video tracks are listed. The label
        // list is the failure message.
        assertTrue(labels.toString(), labels.any { it.contains("640") } && labels.any { it.contains("1280") })
    }

    /**
     * Collects every TextView's text depth first, empty ones included.
     */
    private fun android.view.View.allTexts(): List<String> = when (this) {
        is android.widget.TextView -> listOf(text.toString())
        is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).allTexts() }
        else -> emptyList()
    }
}
