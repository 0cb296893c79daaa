package com.evlavex.app.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * A series entry of a category. Keys missing from the JSON leave their property null.
 */
@Keep
class Series(
    @SerializedName("id")
    val id: String? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("logo_url")
    val logoUrl: String? = null,

    @SerializedName("premium")
    val premium: String? = null,

    @SerializedName("sub")
    val sub: String? = null,

    @SerializedName("sub_series")
    val subSeries: List<SubSeries>? = null,

    @SerializedName("episode")
    val episode: String? = null,

    @SerializedName("tag")
    val tag: String? = null,

    @SerializedName("genre")
    val genre: String? = null
)
