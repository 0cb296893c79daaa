/*
 * Gson model of an AdMob-style ad setup, one placement string per ad format plus an app id and a
 * show flag. It is read-only after parsing, and missing JSON keys leave their fields null.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/** @noinspection unused*/
public final class AdmobAdConfig {
    /**
     * Held as the raw JSON string rather than a boolean, so its meaning depends on how the reader
     * compares its text.
     */
    @SerializedName("ShowAds")
    private String showAds;

    @SerializedName("AppID")
    private String admobAppId;

    @SerializedName("BannerAdID")
    private String bannerAdPlacement;

    @SerializedName("InterstitialAdID")
    private String interstitialAdPlacement;

    @SerializedName("RewardAdID")
    private String rewardAdPlacement;

    @SerializedName("NativeAdID")
    private String nativeAdPlacement;

    @SerializedName("AppOpenAdID")
    private String appOpenAdPlacement;

    public final String getAppOpenAdPlacement() {
        return this.appOpenAdPlacement;
    }

    public final String getBannerAdPlacement() {
        return this.bannerAdPlacement;
    }

    public final String getInterstitialAdPlacement() {
        return this.interstitialAdPlacement;
    }

    public final String getRewardAdPlacement() {
        return this.rewardAdPlacement;
    }

    public final String getShowAds() {
        return this.showAds;
    }

    /**
     * Lists only showAds, the app id and the banner, interstitial and reward placements; the
     * native and app-open placements are left out of the text.
     */
    @Override
    public String toString() {
        return "AdmobAd(showAds='" + this.showAds + "', admobAppId='" + this.admobAppId + "', bannerAdPlacement='" + this.bannerAdPlacement + "', interstitialAdPlacement='" + this.interstitialAdPlacement + "', rewardAdPlacement='" + this.rewardAdPlacement + "')";
    }
}
