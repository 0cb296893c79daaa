/*
 * Maps DRM details from JSON; reading key or type before assignment throws.
 */
package app.model

import com.google.gson.annotations.SerializedName

class DrmInfo {
    @SerializedName("id")
    var id: String? = null
    @SerializedName("drm_key")
    lateinit var key: String
    @SerializedName("drm_type")
    lateinit var type: String
}
