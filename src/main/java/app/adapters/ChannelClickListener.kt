package app.adapters

import app.model.ChannelConfig

/** Receives a click on a channel card with the category index and channel index its binding holds. */
interface ChannelClickListener {
    fun onChannelClick(ch: ChannelConfig, catId: Int, chId: Int)
}
