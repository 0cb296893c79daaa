package com.evlavex.app.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * A series entry of a category: its episodes come as sub_series, or from /playinfo when sub is
 * "true" and none are embedded.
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

    @SerializedName("episode")
    val episode: String? = null,

    @SerializedName("genre")
    val genre: String? = null,

    @SerializedName("tag")
    val tag: String? = null,

    @SerializedName("sub_series")
    var subSeries: List<SubSeries>? = null
)
