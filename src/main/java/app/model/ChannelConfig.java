/*
 * Gson model of one channel, holding display data, playback data (stream URL, referer, user agent,
 * header, DRM id) and an optional list of SubChannel entries. All scalars are strings. Six of the
 * fields have setters, so these can be rewritten after parsing.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** @noinspection unused*/
public final class ChannelConfig {
    /**
     * Gson accepts either "id" or "item_id" here; if both appear, the one read last wins, and
     * serialization always writes "id".
     */
    @SerializedName(alternate = {"item_id"}, value = "id")
    private String itemId;

    @SerializedName("logo_url")
    private String logoUrl;

    @SerializedName("name")
    private String name;

    @SerializedName("origin")
    private String origin;

    @SerializedName("pin")
    private String pin;

    @SerializedName("premium")
    private String premium;

    @SerializedName("referer")
    private String referer;

    @SerializedName("stream_url")
    private String streamUrl;

    @SerializedName("sub")
    private String sub;

    /**
     * Stays null when the JSON has no "sub_channels" key, so callers must check it before
     * iterating.
     */
    @SerializedName("sub_channels")
    private List<SubChannel> subChannels;

    @SerializedName("tag")
    private String tag;

    @SerializedName("date")
    private String date;

    /**
     * Reads "drm_id" or "drmId", and writes "drm_id" when serialized.
     */
    @SerializedName(alternate = {"drmId"}, value = "drm_id")
    private String drmId;

    /**
     * Reads "end_date" or "endDate"; like date, it stays an unparsed string.
     */
    @SerializedName(alternate = {"endDate"}, value = "end_date")
    private String endDate;

    @SerializedName("user_agent")
    private String userAgent;

    @SerializedName("genre")
    private String genre;

    @SerializedName("header")
    private String header;

    public final String getDate() {
        return this.date;
    }

    public final String getDrmId() {
        return this.drmId;
    }

    public final String getEndDate() {
        return this.endDate;
    }

    public final String getGenre() {
        return this.genre;
    }

    public final String getHeader() {
        return this.header;
    }

    public final String getItemId() {
        return this.itemId;
    }

    public final String getLogoUrl() {
        return this.logoUrl;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPin() {
        return this.pin;
    }

    public final String getPremium() {
        return this.premium;
    }

    public final String getReferer() {
        return this.referer;
    }

    public final String getStreamUrl() {
        return this.streamUrl;
    }

    public final String getSub() {
        return this.sub;
    }

    /**
     * Returns the stored list itself, so changes to it alter this object.
     */
    public final List<SubChannel> getSubChannels() {
        return this.subChannels;
    }

    public final String getTag() {
        return this.tag;
    }

    public final String getUserAgent() {
        return this.userAgent;
    }

    /**
     * Only drmId, logoUrl, name, referer, streamUrl and userAgent have setters; the other fields
     * keep the values Gson gave them.
     */
    public final void setDrmId(String drmId) {
        this.drmId = drmId;
    }

    public final void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setReferer(String referer) {
        this.referer = referer;
    }

    public final void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public final void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
