package app.adapters

import app.model.MovieEntry

/** Receives a click on a movie card with the category index and movie index its binding holds. */
interface EpisodeClickListener {
    fun onEpisodeClick(mv: MovieEntry, catId: Int, mvId: Int)
}
