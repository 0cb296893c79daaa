/*
 * Maps a JSON response holding a user flag, license entries, ad configurations grouped by source,
 * and settings.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * Lists default to empty while user and ads default to null, so callers must null-check those two.
 */
data class DataResponse (
    @SerializedName("user") val user : Boolean? = null,
    @SerializedName("license_info") val licenseInfo: ArrayList<LicenseInfo> = arrayListOf(),
    @SerializedName("ads") val ads : Ads? = null,
    @SerializedName("settings") val settings : ArrayList<Settings> = arrayListOf()
) {
    data class Ads (
        @SerializedName("admob") val admob : ArrayList<AdmobAdConfig> = arrayListOf(),
        @SerializedName("unity") val unity : ArrayList<UnityAdConfig> = arrayListOf(),
        @SerializedName("custom") val custom : ArrayList<AdEntry> = arrayListOf()
    )
}
