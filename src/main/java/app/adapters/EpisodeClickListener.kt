package app.adapters

import app.model.MovieEntry

/** Receives a click on a movie card with the index and movie id its binding holds. */
interface EpisodeClickListener {
    fun onEpisodeClick(mv: MovieEntry, movieIndex: Int, mvId: Int)
}
