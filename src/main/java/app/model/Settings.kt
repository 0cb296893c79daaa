package app.model

import com.google.gson.annotations.SerializedName

/**
 * Remote app settings payload embedded in the configuration.
 */
data class Settings(
    @SerializedName("maintenance")
    val maintenance: Boolean = false,
    @SerializedName("jScr")
    val jScr: String? = null,
    @SerializedName(value = "pScr", alternate = ["p_scr", "payScr", "pay_secret"])
    val pScr: String? = null,
    @SerializedName("first_dialog")
    val firstDialog: String? = null,
    @SerializedName("adTime")
    val adTime: String? = null,
    @SerializedName("payUrl")
    val payUrl: String? = null,
    @SerializedName(value = "payApi", alternate = ["pay_api", "paymentApi", "payment_api"])
    val payApi: String? = null,
    @SerializedName(value = "paypal-success", alternate = ["paypal_success", "paypalSuccess", "paypalSuccessUrl"])
    val paypalSuccess: String? = null,
    @SerializedName(value = "paypal-canceled", alternate = ["paypal_canceled", "paypalCanceled", "paypalCancelUrl"])
    val paypalCanceled: String? = null,
    @SerializedName("offlineUrl")
    private val offlineUrl: String? = null,
    @SerializedName("bgUrl")
    val bgUrl: String? = null,
    @SerializedName("users")
    val users: String? = null,
    @SerializedName("website")
    val website: String? = null,
    @SerializedName("telegram")
    val telegram: String? = null,
    @SerializedName("contact")
    val contact: String? = null
)
