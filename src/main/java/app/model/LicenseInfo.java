/*
 * Gson model of a license check response: status, user, license key and type, device details and
 * issue and expiry dates, exposed through read-only getters for six of them.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class LicenseInfo {
    @SerializedName("status")
    private String status;

    @SerializedName("user_id")
    private String userid;

    @SerializedName("license_type")
    private String licenseType;

    @SerializedName("license_key")
    private String licenseKey;

    @SerializedName("device_id")
    private String deviceId;

    /**
     * The count fields and deviceMatch are boxed types, so a missing JSON key leaves them null,
     * and unboxing them without a check throws NullPointerException.
     */
    @SerializedName("device_count")
    private Integer deviceCount;

    @SerializedName("device_slots_left")
    private Integer deviceSlotsLeft;

    @SerializedName("device_match")
    private Boolean deviceMatch;

    /**
     * Both dates stay unparsed strings in whatever format the JSON uses.
     */
    @SerializedName("issued_date")
    private String issuedDate;

    @SerializedName("expiration_date")
    private String expirationDate;

    public final String getDeviceId() {
        return this.deviceId;
    }

    /**
     * May return null, not only true or false, when the response omits "device_match".
     */
    public final Boolean getDeviceMatch() {
        return this.deviceMatch;
    }

    public final String getExpirationDate() {
        return this.expirationDate;
    }

    public final String getLicenseKey() {
        return this.licenseKey;
    }

    public final String getLicenseType() {
        return this.licenseType;
    }

    public final String getStatus() {
        return this.status;
    }
}
