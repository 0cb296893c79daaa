/*
 * Gson-mapped stream entry: JSON keys such as stream_url and user_agent fill its fields; stream
 * URL, user agent and subtitle can be changed after parsing, while the other fields stay fixed.
 */
package com.evlavex.app.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class SubSeries(
    @SerializedName("id")
    val id: String,

    @SerializedName("name")
    val name: String,

    @SerializedName("stream_url")
    var streamUrl: String,

    @SerializedName("user_agent")
    var userAgent: String,

    @SerializedName("subtitle")
    var subtitle: String? = null,

    @SerializedName("referer")
    val referer: String,

    @SerializedName("premium")
    val premium: String,

    @SerializedName("tag")
    val tag: String,

    @SerializedName("header")
    val header: String
)
