/*
 * Gson model of one entry in MovieEntry's sub_movies list. It has the same fields as SubChannel
 * plus a subtitle string, and all are read-only after parsing.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/** @noinspection unused*/
public final class SubMovie {
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("premium")
    private String premium;

    @SerializedName("referer")
    private String referer;

    @SerializedName("stream_url")
    private String streamUrl;

    @SerializedName("tag")
    private String tag;

    /**
     * Null when the entry's JSON has no "subtitle" key; its value is not checked here.
     */
    @SerializedName("subtitle")
    private String subtitle;

    @SerializedName("user_agent")
    private String userAgent;

    /**
     * Like the other strings, it is kept exactly as received, with no splitting into separate
     * header pairs.
     */
    @SerializedName("header")
    private String header;

    public final String getHeader() {
        return this.header;
    }

    public final String getId() {
        return this.id;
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
