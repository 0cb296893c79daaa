package app.adapters

import com.evlavex.app.model.Series

/** Receives a click on a series card with the position and series id its binding holds. */
interface PlayActionListener {
    fun onPlay(sr: Series, catId: Int, srId: Int)
}
