/*
 * Runs MainActivity in a landscape TV-sized configuration against the stub backend, started
 * through startMainScreen. It checks what the lists, buttons, notice dialog, clock, banner and
 * back key do. The four selector lambdas pick the text view inside each adapter's view holder, so
 * itemTexts can read category names, counts, channel titles and movie labels. Each test opens its
 * server with use, so the server is closed even when an assertion fails.
 */
package com.evlavex.app

import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.adapters.CategoryAdapter
import app.adapters.ChannelAdapter
import app.adapters.MovieAdapter
import app.backend.AppPreferences
import app.backend.ServerTimeSync
import app.model.PlayData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.util.TimeZone

/**
 * Each selector casts the holder. It may only be used on a list whose adapter produces that holder
 * type.
 */
private val category = { h: RecyclerView.ViewHolder -> (h as CategoryAdapter.CategoryViewHolder).binding.subtitleView }
/**
 * Uses the same holder as category but reads the title view, which the mode test checks as the
 * item count.
 */
private val count = { h: RecyclerView.ViewHolder -> (h as CategoryAdapter.CategoryViewHolder).binding.titleView }
private val channel = { h: RecyclerView.ViewHolder -> (h as ChannelAdapter.ChannelViewHolder).binding.titleView }
private val movie = { h: RecyclerView.ViewHolder -> (h as MovieAdapter.MovieViewHolder).binding.labelView }

/**
 * Reads the platform message view of a dialog; it throws if the dialog has none.
 */
private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class MainActivityTest {

    @Test
    fun playlistShowsItsCategoriesChannelsAndGenres_andCategoryAndGenreClicksSelect() {
        startBackend().use { server ->
            val b = startMainScreen(server).binding
            // In live mode, featuredList holds the categories, castList the selected category's
            // channels and extrasList its genres.
            assertEquals(listOf("Sports", "News"), b.featuredList.itemTexts(category))
            assertEquals(listOf("Sport One", "Sport Two", "Sport Premium"), b.castList.itemTexts(channel))
            assertEquals(listOf("Football", "Tennis"), b.extrasList.itemTexts())

            // Picking the second genre, Tennis, leaves only the two channels that belong to it.
            b.extrasList.clickItem(1)
            assertEquals(listOf("Sport Two", "Sport Premium"), b.castList.itemTexts(channel))

            // Choosing the second category replaces both the channel list and the genre list.
            b.featuredList.clickItem(1)
            assertEquals(listOf("News 24", "World Secure"), b.castList.itemTexts(channel))
            assertEquals(listOf("News"), b.extrasList.itemTexts())
        }
    }

    @Test
    fun modeButtonSwitchesToMoviesAndBack() {
        startBackend().use { server ->
            val b = startMainScreen(server).binding
            // playButton toggles between live and movie mode. settle lets the rebinding run before
            // the lists are read.
            b.playButton.performClick()
            settle()
            assertEquals("Movies", b.subtitleText.text)
            assertEquals(listOf("Movies"), b.featuredList.itemTexts(category))
            // In movie mode the count view shows the number of movies in the category. Here that
            // is 3, matching the three labels in seasonList.
            assertEquals(listOf("3"), b.featuredList.itemTexts(count))
            assertEquals(listOf("The Long Road", "Night Harbour", "Gold Vault"), b.seasonList.itemTexts(movie))
            assertEquals(View.GONE, b.castList.visibility)

            b.playButton.performClick()
            settle()
            assertEquals("Live TV", b.subtitleText.text)
            assertEquals(listOf("Sports", "News"), b.featuredList.itemTexts(category))
            // Back in live mode the counts are 3 and 2, the channel counts of Sports and News from
            // the first test.
            assertEquals(listOf("3", "2"), b.featuredList.itemTexts(count))
            assertEquals(View.VISIBLE, b.castList.visibility)
        }
    }

    @Test
    fun refreshReloadsThePlaylist() {
        startBackend().use { server ->
            val b = startMainScreen(server).binding
            // Data requests are counted before the refresh so that exactly one more can be
            // required afterwards.
            val loads = server.requests.count { it.path.endsWith("/data") }
            b.backButton.performClick()
            // backButton acts as a refresh. The channel adapter is gone right after the click and
            // returns only when the reload has finished.
            assertNull(b.castList.adapter)
            idleUntil { b.castList.adapter != null }
            assertEquals(loads + 1, server.requests.count { it.path.endsWith("/data") })
            assertEquals(listOf("Sports", "News"), b.featuredList.itemTexts(category))
        }
    }

    @Test
    fun exitButtonClearsTheSessionAndFinishes() {
        startBackend().use { server ->
            val activity = startMainScreen(server)
            // The session is saved after startup, so only the exit click can have cleared it.
            AppPreferences().saveSession("token", "Bearer", 3600)
            activity.binding.closeButton.performClick()
            assertTrue(activity.isFinishing)
            assertNull(AppPreferences().authToken)
        }
    }

    @Test
    fun backKeyAsksForASecondPressBeforeItFinishes() {
        startBackend().use { server ->
            val activity = startMainScreen(server)
            val back = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)
            // The first back press only shows the press-again toast, and the activity stays open;
            // the second press finishes it.
            activity.onKeyUp(KeyEvent.KEYCODE_BACK, back)
            assertTrue(!activity.isFinishing)
            assertEquals(activity.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast())
            activity.onKeyUp(KeyEvent.KEYCODE_BACK, back)
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun clockShowsTheServerTime() {
        val zone = TimeZone.getDefault()
        // The default zone is forced to UTC and restored in finally, because the clock text shows
        // both the hour and the zone name.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            // The server is closed straight away; the clock only needs the server time cached on
            // the next line.
            startBackend().close()
            ServerTimeSync.parseHttpDate(App.appContext, "Wed, 16 Dec 2026 10:00:00 GMT")
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            val activity = controller.get()
            idleUntil { activity.clockView.text.isNotEmpty() }
            // The cached 10:00 GMT is shown as "10.00 | UTC".
            assertEquals("10.00 | UTC", activity.clockView.text.toString())

            // After pause and resume, the cleared text must come back within 1.5 s, so the clock
            // updates again after resume.
            controller.pause().resume()
            activity.clockView.text = ""
            settle(1500)
            assertEquals("10.00 | UTC", activity.clockView.text.toString())
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun noticeShowsTheSettingsMessageUntilAnswered() {
        startBackend().use { server ->
            startMainScreen(server)
            // On this start the notice is the latest dialog. Its positive button closes it and
            // clears the first-time flag.
            val notice = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(notice.isShowing)
            assertEquals("Welcome to EvlaVex. Enjoy the free channels.", notice.message())
            notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            settle()
            assertTrue(!notice.isShowing)
            assertTrue(!AppPreferences().isFirstTimeFlag)
        }
    }

    @Test
    fun failedLoadShowsTheErrorState() {
        startBackend(keyPath = "?key=wrong").use { server ->
            val activity = startMainScreen(server) { ShadowDialog.getLatestDialog() != null }
            val message = (ShadowDialog.getLatestDialog() as AlertDialog).message()
            // The message is passed as the assertion text, so a mismatch shows what the dialog
            // said.
            assertTrue(message, message.startsWith("Authentication failed. Please sign in again.\nStatus: 403"))
            // The featured loading indicator must be hidden while the error is shown.
            assertEquals(View.GONE, activity.binding.loadingFeatured.visibility)
        }
    }

    @Test
    fun bannerTriesAdMobThenUnityThenLeavesTheSlotEmpty() {
        startBackend().use { server ->
            val activity = startMainScreen(server)
            settle(200)
            // Under Robolectric both banner providers fail to load. Their log tags show both were
            // tried, and the overlay is left with no child view.
            assertTrue(ShadowLog.getLogsForTag("AdMob").any { it.msg.startsWith("AdMob banner failed to load") })
            assertTrue(ShadowLog.getLogsForTag("UnityAds").any { it.msg == "Unity banner failed to load: No fill for placement Banner_Android" })
            assertEquals(0, activity.binding.loadingOverlay.childCount)
        }
    }

    @Test
    fun openLastWatchedReopensWhatThePlayerLastPlayed() {
        startBackend().use { server ->
            AppPreferences().isOpenLastWatched = true
            // Opening and destroying a player with PlayData(1, 0) stores it as last watched. With
            // isOpenLastWatched on, the main screen must then start the player with the same data.
            Robolectric.buildActivity(PlayerActivity::class.java, Intent().putExtra("PlayData", PlayData(1, 0))).setup().destroy()

            val started = org.robolectric.Shadows.shadowOf(startMainScreen(server)).nextStartedActivity

            assertEquals(PlayerActivity::class.java.name, started.component!!.className)
            assertEquals(PlayData(1, 0), started.getParcelableExtra<PlayData>("PlayData"))
        }
    }
}
