/*
 * Runs a full-screen search over one kind of content: live channels, movies or series, chosen by
 * the CONTENT_MODE argument. onCreateView flattens the matching items of every category into one
 * list, along with a parallel list of their positions. It hands both lists to SearchAdapter, whose
 * filter is driven by the text field. Typing is debounced through a main-looper handler, and
 * onDestroyView removes its pending callbacks before dropping the binding, because queued searches
 * dereference it.
 */
package app.account

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import app.adapters.SearchAdapter
import app.ads.AdManager
import app.binding.SearchDialogBinding
import app.media.util.applyWindowStyle
import app.media.util.isDefaultValue
import app.model.AppConfig
import app.model.ChannelConfig as Channel
import app.model.MovieEntry as Movie
import app.model.PlayData
import com.evlavex.app.R
import com.evlavex.app.model.Series

/**
 * Milliseconds the text must stay unchanged before a search runs.
 */
private const val SEARCH_DEBOUNCE_DELAY = 300L

class SearchDialog : DialogFragment() {

    private val handler = Handler(Looper.getMainLooper())
    private var binding: SearchDialogBinding? = null
    private var pendingSearch: Runnable? = null
    lateinit var searchAdapter: SearchAdapter
    private lateinit var adManager: AdManager

    /**
     * Set from the arguments in onCreate; a missing value becomes LIVE_TV.
     */
    private var contentMode: String = "LIVE_TV"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentMode = arguments?.getString("CONTENT_MODE") ?: "LIVE_TV"
        // adManager is only assigned when an activity is attached; onCreateView passes it to
        // SearchAdapter.
        activity?.let { adManager = AdManager(it) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AppCompatDialog(requireContext(), R.style.Theme_AppCompat).apply {
            // Movies and series share one title, and every other mode uses the search title.
            setTitle(
                if (contentMode == "MOVIES" || contentMode == "SERIES")
                    R.string.tv_title else R.string.search_title
            )
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Queued searches are dropped first, so they cannot run against the binding that is set to
        // null below.
        handler.removeCallbacksAndMessages(null)
        binding!!.resultsList.adapter = null
        binding = null
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            // The size is set in onStart, once the dialog window exists, so the dialog fills the
            // screen.
            it.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            it.window?.applyWindowStyle()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = SearchDialogBinding.inflate(inflater, container, false)
        val view = binding!!.root

        // The flat item lists line up with places: places[i] holds (category index, item index) of the
        // i-th item, e.g. the fourth movie of category 2 is PlayData(2, 3).
        val allChannels = ArrayList<Channel>()
        val allMovies = ArrayList<Movie>()
        val allSeries = ArrayList<Series>()
        val places = ArrayList<PlayData>()
        val categories = AppConfig.instance.categories

        var categoryIndex = 0
        val categoryCount = categories.size
        // Category indexes count every category, including a skipped first one, so each entry in
        // places stays a valid index into AppConfig.instance.categories.
        while (categoryIndex < categoryCount) {
            val category = categories[categoryIndex]
            // the first category is left out when it is the default one
            if (categoryIndex != 0 || !isDefaultValue(category)) {
                // Only one list is filled per mode, and any mode other than MOVIES or SERIES
                // collects channels. A category whose list is null adds nothing.
                when (contentMode) {
                    "MOVIES" -> {
                        category.movies?.let { list ->
                            var itemIndex = 0
                            val itemCount = list.size
                            while (itemIndex < itemCount) {
                                allMovies.add(list[itemIndex])
                                places.add(PlayData(categoryIndex, itemIndex))
                                itemIndex++
                            }
                        }
                    }
                    "SERIES" -> {
                        category.series?.let { list ->
                            var itemIndex = 0
                            val itemCount = list.size
                            while (itemIndex < itemCount) {
                                allSeries.add(list[itemIndex])
                                places.add(PlayData(categoryIndex, itemIndex))
                                itemIndex++
                            }
                        }
                    }
                    else -> {
                        category.channels?.let { list ->
                            var itemIndex = 0
                            val itemCount = list.size
                            while (itemIndex < itemCount) {
                                allChannels.add(list[itemIndex])
                                places.add(PlayData(categoryIndex, itemIndex))
                                itemIndex++
                            }
                        }
                    }
                }
            }
            categoryIndex++
        }

        // Only the list for the current mode reaches the adapter and the others are null; channels
        // are passed only for the exact value LIVE_TV.
        val movies = if (contentMode == "MOVIES") allMovies else null
        val series = if (contentMode == "SERIES") allSeries else null
        val channels = if (contentMode == "LIVE_TV") allChannels else null

        searchAdapter = SearchAdapter(channels, movies, series, places, contentMode, adManager, requireActivity())
        binding!!.adapter = searchAdapter
        binding!!.resultsList.apply {
            layoutManager = GridLayoutManager(this@SearchDialog.context, spanCount())
            adapter = searchAdapter
            setHasFixedSize(true)
            // Item animations are turned off, so filter results appear without transition effects.
            itemAnimator = null
        }

        binding!!.searchInput.apply {
            hint = getString(when (contentMode) {
                "MOVIES" -> R.string.search_movies_hint
                "SERIES" -> R.string.search_series_hint
                else -> R.string.search_hint
            })

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                // Each change cancels the search still waiting and schedules a new one, so only
                // text that stays unchanged for 300 ms is filtered. For example, typing a, ab and
                // abc 100 ms apart runs one search for abc, 300 ms after the last key.
                override fun afterTextChanged(s: Editable) {
                    pendingSearch?.let { this@SearchDialog.handler.removeCallbacks(it) }
                    val query = s.toString()
                    pendingSearch = Runnable {
                        // Any running scroll is stopped before the list contents are filtered.
                        binding!!.resultsList.stopScroll()
                        searchAdapter.filter.filter(query)
                        // An empty query hides both the results and the clear button.
                        binding!!.resultsList.isVisible = query.isNotEmpty()
                        binding!!.clearButton.isVisible = query.isNotEmpty()
                    }
                    this@SearchDialog.handler.postDelayed(pendingSearch!!, SEARCH_DEBOUNCE_DELAY)
                }
            })
        }

        binding!!.clearButton.setOnClickListener { clearSearch(it) }
        binding!!.closeButton.setOnClickListener { closeClick(it) }

        return view
    }

    /**
     * Four columns for live TV, and five for movies and series.
     */
    private fun spanCount(): Int = if (contentMode == "LIVE_TV") 4 else 5

    /**
     * Clearing the text goes through the watcher, so the list and the clear button are hidden
     * after the usual delay.
     */
    private fun clearSearch(view: View) { binding!!.searchInput.text?.clear() }

    private fun closeClick(view: View) { dismiss() }

}
