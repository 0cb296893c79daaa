/*
 * Gson model of one entry in ChannelConfig's sub_channels list, carrying its own playback fields
 * (stream URL, referer, user agent, header) plus id, name, premium and tag, all strings, read-only
 * after parsing.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/** @noinspection unused*/
public final class SubChannel {
    /**
     * Reads only the "id" key, without the "item_id" alternate that ChannelConfig accepts.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("header")
    private String header;

    /**
     * A string, not a boolean; any flag meaning comes from comparing its text.
     */
    @SerializedName("premium")
    private String premium;

    @SerializedName("referer")
    private String referer;

    @SerializedName("stream_url")
    private String streamUrl;

    @SerializedName("tag")
    private String tag;

    @SerializedName("user_agent")
    private String userAgent;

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

    public final String getTag() {
        return this.tag;
    }

    public final String getUserAgent() {
        return this.userAgent;
    }
}
