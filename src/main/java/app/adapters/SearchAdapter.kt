package app.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdManager
import app.binding.ListItemBinding
import app.binding.StatsBinding
import app.model.AppConfig
import app.model.ChannelConfig
import app.model.MovieEntry
import app.model.PlayData
import com.evlavex.app.BR
import com.evlavex.app.R
import com.evlavex.app.model.Series

/**
 * The search dialog's results: the channels (or, in "MOVIES" mode, the movies) whose name holds
 * the query, shown with the lists' own item layouts. places[i] is the category and index of the
 * i-th item, and a result opens through ChannelAdapter or MovieAdapter as a click in the lists
 * does. MainActivity has no series mode, so series are not listed.
 */
class SearchAdapter(
    private val channels: ArrayList<ChannelConfig>?,
    private val movies: ArrayList<MovieEntry>?,
    private val series: ArrayList<Series>?,
    private val places: ArrayList<PlayData>,
    private val contentMode: String,
    private val adManager: AdManager,
    activity: Activity,
) : RecyclerView.Adapter<SearchAdapter.ResultHolder>(), Filterable {

    private val channelOpener = ChannelAdapter(channels ?: ArrayList(), 0).apply {
        context = activity
        setAdConfig(AppConfig.instance.admobAd.firstOrNull(), AppConfig.instance.unityAd.firstOrNull())
    }
    private val movieOpener = MovieAdapter(movies, 0).apply {
        context = activity
        setAdConfig(AppConfig.instance.admobAd.firstOrNull(), AppConfig.instance.unityAd.firstOrNull())
    }

    /** Positions of the matching items in the mode's list (and in places). */
    private var results: List<Int> = emptyList()

    class ResultHolder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int = results.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultHolder {
        val layout = if (contentMode == "MOVIES") R.layout.item_movie else R.layout.item_channel
        return ResultHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), layout, parent, false))
    }

    override fun onBindViewHolder(holder: ResultHolder, position: Int) {
        val item = results[position]
        val place = places[item]
        when (val binding = holder.binding) {
            is StatsBinding -> {
                binding.setVariable(BR.details, channels!![item])
                binding.setIndex(place.catId)
                binding.setTotal(place.chId)
                binding.setListener(object : ChannelClickListener {
                    override fun onChannelClick(ch: ChannelConfig, catId: Int, chId: Int) =
                        channelOpener.handleChannelClick(ch, catId, chId)
                })
            }
            is ListItemBinding -> {
                binding.setVariable(BR.mv, movies!![item])
                binding.setIndex(place.catId)
                binding.setCount(place.chId)
                binding.setProgressListener(object : EpisodeClickListener {
                    override fun onEpisodeClick(mv: MovieEntry, catId: Int, mvId: Int) =
                        movieOpener.handleMovieClick(mv, catId, mvId)
                })
            }
        }
        holder.binding.executePendingBindings()
    }

    /** Matches names holding the query, ignoring case; an empty query matches all. */
    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(query: CharSequence?): FilterResults {
            val names = if (contentMode == "MOVIES") movies.orEmpty().map { it.name } else channels.orEmpty().map { it.name }
            val text = query?.toString()?.trim().orEmpty()
            val matches = names.indices.filter { text.isEmpty() || names[it]?.contains(text, ignoreCase = true) == true }
            return FilterResults().apply {
                values = matches
                count = matches.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(query: CharSequence?, filterResults: FilterResults) {
            results = filterResults.values as List<Int>
            notifyDataSetChanged()
        }
    }
}
