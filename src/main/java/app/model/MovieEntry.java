/*
 * Gson model of one movie, matching ChannelConfig's display and playback fields but adding a
 * subtitle and a nested SubMovie list, and lacking DRM and end-date fields. Every scalar is a
 * string, and there are no setters, so after parsing the only way to change it is through the
 * returned list.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** @noinspection unused*/
public final class MovieEntry {
    /**
     * Unlike ChannelConfig's id, it has no alternate key, so an "item_id" key in the JSON is
     * ignored here.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("logo_url")
    private String logoUrl;

    @SerializedName("name")
    private String name;

    @SerializedName("premium")
    private String premium;

    @SerializedName("referer")
    private String referer;

    @SerializedName("stream_url")
    private String streamUrl;

    @SerializedName("sub")
    private String sub;

    /**
     * Stays null when the JSON has no "sub_movies" key.
     */
    @SerializedName("sub_movies")
    private List<SubMovie> subMovies;

    @SerializedName("tag")
    private String tag;

    /**
     * Held as a plain string; nothing here checks whether it is a URL or text.
     */
    @SerializedName("subtitle")
    private String subtitle;

    @SerializedName("user_agent")
    private String userAgent;

    @SerializedName("date")
    private String date;

    @SerializedName("genre")
    private String genre;

    @SerializedName("header")
    private String header;

    @SerializedName("pin")
    private String pin;

    public final String getDate() {
        return this.date;
    }

    public final String getGenre() {
        return this.genre;
    }

    public final String getHeader() {
        return this.header;
    }

    public final String getId() {
        return this.id;
    }

    public final String getLogoUrl() {
        return this.logoUrl;
    }

    public final String getName() {
        return this.name;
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
     * Returns the stored list itself, not a copy.
     */
    public final List<SubMovie> getSubMovies() {
        return this.subMovies;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final String getTag() {
        return this.tag;
    }

    public final String getUserAgent() {
        return this.userAgent;
    }
}
