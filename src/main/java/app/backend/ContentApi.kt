package app.backend

import app.model.AppConfig
import app.payment.PaymentSession
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Client of the payment API, at the settings' payApi. Every request carries the payment token
 * (AppPreferences.getPaymentToken, with the email of the stored payment record) as a Bearer
 * token; answers are JSON objects, and ResponseCallback turns them into a callback.
 *  - GET  plans                          {"admin_id", "plans": [{"id", "name", "methods": {"<method>": {…}}}]}
 *  - POST create (method, plan_id, …)    {"payment": {"id", "status", "payment_url", "qr_url", …}}
 *  - GET  status?id=                     {"status": "pending"|"paid", "license", "payment_url"}
 *  - GET  license?admin_id=&payment_id=  {"status": "unpaid"|"paid", "license", "action_url"}
 */
class ContentApi {
    enum class PaymentMethod { QRIS, PAYPAL }

    interface ResultCallback<T> {
        fun onSuccess(value: T)

        fun onError(error: Exception)
    }

    class PaymentException(message: String) : Exception(message)

    /** A plan the API sells, with one config object per payment method it can be paid with. */
    class PaymentProvider(private val id: String, val name: String, private val methods: JsonObject) {
        fun getId(): String = id

        fun getMethodConfig(method: PaymentMethod): JsonObject? = methods.entrySet()
            .firstOrNull { JsonHelper.matchesMethodName(it.key, method) }
            ?.let { JsonHelper.asJsonObject(it.value) }
    }

    class PaymentConfig(private val adminId: String?, private val providers: List<PaymentProvider>) {
        fun getAdminId(): String? = adminId

        fun getProviders(): List<PaymentProvider> = providers
    }

    /** A payment the API created, as AppPreferences.savePaymentRecord keeps it. */
    class PaymentRequest(val session: PaymentSession, private val status: String?) {
        fun getCheckoutUrl(): String? = session.paymentUrl ?: session.qrUrl

        fun isPending(): Boolean = status.equals("pending", ignoreCase = true)
    }

    /** A payment's status: isSuccess once it is paid, with the license it bought. */
    class ContentResult(val isSuccess: Boolean, val license: String?, private val paymentUrl: String?, private val pending: Boolean) {
        fun getPaymentUrl(): String? = paymentUrl

        fun hasPaymentUrl(): Boolean = pending
    }

    /** The license check of a payment: an unpaid one still has its checkout as the action. */
    class LicenseResult(private val actionUrl: String?, private val action: Boolean) {
        fun getActionUrl(): String? = actionUrl

        fun hasAction(): Boolean = action
    }

    private val http = HttpClientHolder(false)

    // The token is made on OkHttp's thread: it may sync the server time first.
    private val client: OkHttpClient by lazy {
        http.getClient().newBuilder().addInterceptor { chain ->
            val prefs = AppPreferences()
            val token = prefs.getPaymentToken(email = prefs.loadLastPaymentRecord()?.email)
            val request = chain.request().newBuilder()
            token?.let { request.header("Authorization", "Bearer $it") }
            chain.proceed(request.build())
        }.build()
    }

    /** Succeeds when the payment API answers with at least one plan to buy. */
    fun requestPayment(callback: ResultCallback<Unit>) {
        send("plans", emptyMap(), false, callback) { json ->
            if (parsePlans(json).getProviders().isEmpty()) throw PaymentException("No plans available")
        }
    }

    fun fetchPlans(callback: ResultCallback<PaymentConfig>) {
        send("plans", emptyMap(), false, callback, ::parsePlans)
    }

    /**
     * Creates a payment for provider's plan; the email is the stored payment record's, which the
     * caller writes first. paymentId names an earlier payment that this one replaces.
     */
    fun createPayment(
        method: PaymentMethod,
        config: PaymentConfig,
        provider: PaymentProvider,
        paymentId: String?,
        callback: ResultCallback<PaymentRequest>
    ) {
        val email = AppPreferences().loadLastPaymentRecord()?.email.orEmpty()
        val params = mapOf(
            "method" to method.name, "plan_id" to provider.getId(), "admin_id" to config.getAdminId(),
            "email" to email, "payment_id" to paymentId
        )
        send("create", params, true, callback) { json ->
            val p = JsonHelper.getJsonObjectOrNull(json, "payment") ?: throw PaymentException("No payment in response")
            PaymentRequest(
                PaymentSession(
                    email = email,
                    method = method,
                    planId = provider.getId(),
                    paymentId = JsonHelper.findString(p, "id"),
                    adminId = JsonHelper.findString(p, "admin_id") ?: config.getAdminId(),
                    planName = JsonHelper.findString(p, "plan_name") ?: provider.name,
                    amountText = JsonHelper.findString(p, "amount_text"),
                    expiresAt = JsonHelper.findString(p, "expires_at"),
                    qrUrl = JsonHelper.findString(p, "qr_url"),
                    qrString = JsonHelper.findString(p, "qr_string"),
                    paymentUrl = JsonHelper.findString(p, "payment_url"),
                    paypalOrderId = JsonHelper.findString(p, "paypal_order_id"),
                    uniqueAmount = JsonHelper.findLong(p, "unique_amount"),
                    generatedAt = JsonHelper.findLong(p, "generated_at"),
                    lockMinutes = JsonHelper.findInteger(p, "lock_minutes"),
                    countdownSeconds = JsonHelper.findInteger(p, "countdown_seconds"),
                ),
                JsonHelper.findString(p, "status")
            )
        }
    }

    /**
     * The stored payment as a request to check again; null without a payment id or a known method,
     * or, when activeOnly is set, once it has expired.
     */
    fun restorePaymentRequest(state: AppPreferences.PaymentRecoveryState, activeOnly: Boolean): PaymentRequest? {
        if (state.paymentId.isNullOrBlank()) return null
        if (activeOnly && state.expiresAtMs in 1..AppPreferences().serverTimeMillis) return null
        val method = PaymentMethod.values().firstOrNull { it.name.equals(state.method, ignoreCase = true) } ?: return null
        return PaymentRequest(
            PaymentSession(
                state.email, method, state.planId, state.paymentId, state.adminId, state.planName,
                state.amountText, state.expiresAt, state.qrUrl, state.qrString, state.paymentUrl,
                state.paypalOrderId, state.uniqueAmount, state.generatedAt, state.lockMinutes, state.countdownSeconds
            ),
            "pending"
        )
    }

    fun checkStatus(request: PaymentRequest, config: PaymentConfig, callback: ResultCallback<ContentResult>) {
        val params = mapOf("id" to request.session.paymentId, "admin_id" to (request.session.adminId ?: config.getAdminId()))
        send("status", params, false, callback) { json ->
            val status = JsonHelper.findString(json, "status")
            ContentResult(
                status.equals("paid", ignoreCase = true),
                JsonHelper.findString(json, "license"),
                JsonHelper.findString(json, "payment_url"),
                status.equals("pending", ignoreCase = true)
            )
        }
    }

    fun checkLicense(adminId: String?, paymentId: String?, callback: ResultCallback<LicenseResult>) {
        send("license", mapOf("admin_id" to adminId, "payment_id" to paymentId), false, callback) { json ->
            LicenseResult(
                JsonHelper.findString(json, "action_url"),
                JsonHelper.findString(json, "status").equals("unpaid", ignoreCase = true)
            )
        }
    }

    /** The API's {"error": "…"} or {"message": "…"}, if the body holds one. */
    fun extractErrorMessage(body: String): String? {
        val json = runCatching { JsonParser.parseString(body) }.getOrNull()?.let { JsonHelper.asJsonObject(it) } ?: return null
        return JsonHelper.findString(json, "error", "message")?.takeIf { it.isNotBlank() }
    }

    private fun parsePlans(json: JsonObject): PaymentConfig {
        val plans = JsonHelper.findJsonArray(json, "plans").mapNotNull { JsonHelper.asJsonObject(it) }.mapNotNull { plan ->
            val id = JsonHelper.findString(plan, "id")?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            PaymentProvider(id, JsonHelper.findString(plan, "name") ?: id, JsonHelper.getJsonObjectOrNull(plan, "methods") ?: JsonObject())
        }
        return PaymentConfig(JsonHelper.findString(json, "admin_id"), plans)
    }

    private fun <T> send(
        endpoint: String,
        params: Map<String, String?>,
        post: Boolean,
        callback: ResultCallback<T>,
        parser: (JsonObject) -> T
    ) {
        val base = AppConfig.instance.settings.firstOrNull()?.payApi?.trim()?.trimEnd('/').orEmpty()
        val url = "$base/$endpoint".toHttpUrlOrNull()
        if (base.isBlank() || url == null) return callback.onError(PaymentException("Payment API is not configured"))
        val values = params.filterValues { !it.isNullOrBlank() }
        val builder = Request.Builder().header("Accept", "application/json")
        if (post) {
            builder.url(url).post(FormBody.Builder().apply { values.forEach { (k, v) -> add(k, v!!) } }.build())
        } else {
            builder.url(url.newBuilder().apply { values.forEach { (k, v) -> addQueryParameter(k, v) } }.build())
        }
        val request = builder.build()
        client.newCall(request).enqueue(ResponseCallback(request, callback, this, parser))
    }
}
