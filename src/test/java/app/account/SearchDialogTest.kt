/*
 * Robolectric tests of the search dialog opened from the main screen, using the test backend's
 * playlist. A query lists only the matching channels, a click on a result starts PlayerActivity,
 * and an empty query hides both the list and the clear button.
 */
package app.account

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.model.AppConfig
import app.model.PlayData
import com.evlavex.app.MainActivity
import com.evlavex.app.PlayerActivity
import com.evlavex.app.R
import com.evlavex.app.clickItem
import com.evlavex.app.find
import com.evlavex.app.idleUntil
import com.evlavex.app.itemTexts
import com.evlavex.app.settle
import com.evlavex.app.startBackend
import com.evlavex.app.startMainScreen
import app.adapters.SearchAdapter
import app.binding.StatsBinding
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Runs on a landscape 960 by 540 dp screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class SearchDialogTest {

    private fun MainActivity.openSearch(): View {
        // The search dialog opens from shareButton. The helper waits for the fragment and settles
        // its layout before returning its view.
        binding.shareButton.performClick()
        idleUntil { supportFragmentManager.findFragmentByTag("search_dialog") != null }
        settle()
        return (supportFragmentManager.findFragmentByTag("search_dialog") as SearchDialog).requireView()
    }

    private fun View.search(query: String): RecyclerView {
        findViewById<EditText>(R.id.searchInput).setText(query)
        // After typing, it settles for 400. For a non-empty query it also waits until the adapter
        // has results, since these can arrive later; an empty query expects none.
        settle(400)
        val results = find(RecyclerView::class.java)!!
        if (query.isNotEmpty()) idleUntil { results.adapter!!.itemCount > 0 }
        settle()
        return results
    }

    /**
     * Reads each result's title view through its StatsBinding.
     */
    private val channelName = { h: RecyclerView.ViewHolder -> ((h as SearchAdapter.ResultHolder).binding as StatsBinding).titleView }

    @Test
    fun searchListsTheMatchingChannelsOnly_andAClickOpensOne() {
        startBackend().use { server ->
            val activity = startMainScreen(server)
            // With the custom ads cleared, the click goes straight to the player instead of to an
            // ad link.
            AppConfig.instance.customAd.clear()
            val results = activity.openSearch().search("NEWS")
            assertEquals(View.VISIBLE, results.visibility)
            // The uppercase query matches News 24, so matching ignores case.
            assertEquals(listOf("News 24"), results.itemTexts(channelName))

            results.clickItem(0)
            idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
            assertEquals(PlayData(1, 0), intent.getParcelableExtra<PlayData>("PlayData"))
        }
    }

    @Test
    fun emptySearchHidesTheList() {
        startBackend().use { server ->
            val view = startMainScreen(server).openSearch()
            assertEquals(View.VISIBLE, view.search("sport").visibility)
            assertEquals(View.GONE, view.search("").visibility)
            assertEquals(View.GONE, view.findViewById<View>(R.id.clearButton).visibility)
        }
    }
}
