/*
 * Maps a login reply from JSON: outcome, message, token details and expiry, all nullable.
 */
package app.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("success") val success: Boolean? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("token") val token: String? = null,
    @SerializedName("token_type") val tokenType: String? = null,
    @SerializedName("token_mode") val tokenMode: String? = null,
    @SerializedName("expires_in") val expiresIn: Long? = null,
    @SerializedName("license_info") val licenseInfo: JsonElement? = null,
    @SerializedName("penalty") val penalty: JsonElement? = null
)
