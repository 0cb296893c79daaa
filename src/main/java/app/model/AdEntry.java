/*
 * Gson model for one ad record: each private field is filled from the JSON key named in its
 * SerializedName, and getters expose four of the six fields.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/** @noinspection unused*/
public final class AdEntry {
    @SerializedName("BannerCustom")
    private String bannerCustomUrl;

    @SerializedName("AdURL")
    private String adUrl;

    @SerializedName("ShowAds")
    private String showAds;

    @SerializedName("AdType")
    private String adType;

    /**
     * Kept as the raw JSON string, so any number or duration parsing is left to whoever reads it.
     */
    @SerializedName("Time")
    private String time;

    @SerializedName("id")
    private String id;

    public final String getAdUrl() {
        return this.adUrl;
    }

    public final String getId() {
        return this.id;
    }

    public final String getShowAds() {
        return this.showAds;
    }

    public final String getTime() {
        return this.time;
    }
}
