/*
 * Gson model of a Unity Ads setup, holding a show flag, the game id and banner and interstitial
 * placements, all read-only strings; toString prints all four.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class UnityAdConfig {
    @SerializedName("ShowAds")
    private String showAds;

    /**
     * The JSON key "AdsID" fills the field named unityGameId, so the JSON key and the Java name
     * differ.
     */
    @SerializedName("AdsID")
    private String unityGameId;

    @SerializedName("Banner")
    private String bannerAdPlacement;

    @SerializedName("Interstitial")
    private String interstitialAdPlacement;

    public final String getBannerAdPlacement() {
        return this.bannerAdPlacement;
    }

    public final String getInterstitialAdPlacement() {
        return this.interstitialAdPlacement;
    }

    public final String getShowAds() {
        return this.showAds;
    }

    public final String getUnityGameId() {
        return this.unityGameId;
    }

    @Override
    public String toString() {
        return "UnityAd(showAds='" + this.showAds + "', unityGameId='" + this.unityGameId + "', bannerAdPlacement='" + this.bannerAdPlacement + "', interstitialAdPlacement='" + this.interstitialAdPlacement + "')";
    }
}
