/*
 * Holds the app configuration that Gson fills from JSON, each list mapped to a key by
 * @SerializedName and starting empty. A JSON object that omits a key leaves that list empty. One
 * shared copy lives in the companion's instance.
 */
package app.model

import com.google.gson.annotations.SerializedName
import com.evlavex.app.model.Release

/**
 * Central application configuration model deserialized with Gson.
 */
class AppConfig {
    @Transient
    var loaded = false

    @SerializedName("user")
    var userAuthenticated: Boolean? = null

    @SerializedName("categories")
    var categories: ArrayList<ContentSection> = ArrayList()

    @SerializedName("drm_licenses")
    var drmLicenses: ArrayList<DrmInfo> = ArrayList()

    @SerializedName("UnityAd")
    var unityAd: ArrayList<UnityAdConfig> = ArrayList()

    @SerializedName("AdmobAd")
    var admobAd: ArrayList<AdmobAdConfig> = ArrayList()

    @SerializedName("CustomAd")
    var customAd: ArrayList<AdEntry> = ArrayList()

    @SerializedName("release")
    val release: ArrayList<Release> = ArrayList()

    @SerializedName("license_info")
    var license: ArrayList<LicenseInfo> = ArrayList()

    @SerializedName("settings")
    var settings: ArrayList<Settings> = ArrayList()

    companion object {
        // A var, so a freshly parsed config can replace the default instance.
        var instance: AppConfig = AppConfig()
    }
}
