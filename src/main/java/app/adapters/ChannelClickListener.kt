package app.adapters

import app.model.ChannelConfig

/** Receives a click on a channel card with the index and channel id its binding holds. */
interface ChannelClickListener {
    fun onChannelClick(ch: ChannelConfig, chIndex: Int, chId: Int)
}
