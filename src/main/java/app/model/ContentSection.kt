/*
 * Maps a JSON content section through Gson key names; each property defaults to null, so a missing
 * key yields null rather than an empty list.
 */
package app.model

import com.google.gson.annotations.SerializedName
import com.evlavex.app.model.Series

class ContentSection(
    @SerializedName("name")
    var name:String? = null,
    @SerializedName("image_url")
    var imageurl:String? = null,
    @SerializedName("channels")
    var channels:ArrayList<ChannelConfig>? = null,
    @SerializedName("movies")
    var movies:ArrayList<MovieEntry>? = null,
    @SerializedName("series")
    var series: ArrayList<Series>? = null
)
