package stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.jsonwebtoken.Jwts
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the app's payment API (a billing service, not rebuilt), served by StubServer under
 * /payapi (the playlist settings' payApi). Requests must carry a Bearer token signed with the
 * settings' pScr. It sells one plan, payable by QRIS or PayPal; created payments are kept in
 * memory with a checkout link under the settings' payUrl. Every status and license check answers
 * unpaid: only a test's own call to markPaid sets a payment paid.
 *  - GET  plans, POST create, GET status?id=, GET license?payment_id=
 */
class StubPayments(private val baseUrl: String, private val secret: String) {

    private class Payment(val id: String, val method: String, val planId: String, val email: String)

    private val payments = ConcurrentHashMap<String, Payment>()
    private val licenses = ConcurrentHashMap<String, String>()

    /** The ids of the payments created, in order. */
    val created = CopyOnWriteArrayList<String>()

    /** Test-only: marks a payment paid, with the license key the billing service would issue. */
    fun markPaid(paymentId: String, license: String) {
        licenses[paymentId] = license
    }

    /** Answers one request: (HTTP status, JSON body). */
    fun handle(method: String, endpoint: String, query: Map<String, String>, authorization: String?): Pair<Int, String> {
        val token = authorization?.removePrefix("Bearer ")?.trim().orEmpty()
        val valid = token.isNotEmpty() && runCatching {
            Jwts.parser().setSigningKey(secret.toByteArray()).setAllowedClockSkewSeconds(600).parseClaimsJws(token)
        }.isSuccess
        if (!valid) return error(401, "Invalid payment token")
        return when {
            endpoint == "plans" && method == "GET" -> 200 to JsonObject().apply {
                addProperty("ok", true)
                addProperty("admin_id", "stub-admin")
                add("plans", JsonArray().apply { add(plan()) })
            }.toString()
            endpoint == "create" && method == "POST" -> create(query)
            endpoint == "status" -> payments[query["id"]]?.let { payment ->
                200 to answer(payment, "pending", "payment_url").toString()
            } ?: error(404, "Unknown payment")
            endpoint == "license" -> payments[query["payment_id"]]?.let { payment ->
                200 to answer(payment, "unpaid", "action_url").toString()
            } ?: error(404, "Unknown payment")
            else -> error(404, "Not found")
        }
    }

    private fun plan() = JsonObject().apply {
        addProperty("id", "premium-30")
        addProperty("name", "Premium 30 days")
        add("methods", JsonObject().apply {
            add("qris", JsonObject().apply { addProperty("amount", 25000); addProperty("amount_text", "Rp 25.000") })
            add("paypal", JsonObject().apply { addProperty("amount", 2); addProperty("amount_text", "US$ 2.00") })
        })
    }

    private fun create(form: Map<String, String>): Pair<Int, String> {
        val method = form["method"].orEmpty()
        val email = form["email"].orEmpty()
        if (form["plan_id"] != "premium-30" || method !in setOf("QRIS", "PAYPAL") || !email.contains("@")) {
            return error(400, "Invalid payment request")
        }
        val id = "pay-${created.size + 1}"
        payments[id] = Payment(id, method, "premium-30", email)
        created += id
        val countdownSeconds = 1200L
        return 200 to JsonObject().apply {
            addProperty("ok", true)
            add("payment", JsonObject().apply {
                addProperty("id", id)
                addProperty("status", "pending")
                addProperty("plan_name", "Premium 30 days")
                addProperty("amount_text", if (method == "QRIS") "Rp 25.000" else "US$ 2.00")
                addProperty("payment_url", checkout(id))
                if (method == "QRIS") addProperty("qr_string", "STUB-QRIS-$id")
                addProperty("countdown_seconds", countdownSeconds)
                addProperty("expires_at", Instant.now().plusSeconds(countdownSeconds).truncatedTo(ChronoUnit.SECONDS).toString())
            })
        }.toString()
    }

    /** Unpaid: the checkout under linkKey; paid (by a test): the license. */
    private fun answer(payment: Payment, unpaidStatus: String, linkKey: String) = JsonObject().apply {
        addProperty("ok", true)
        val license = licenses[payment.id]
        if (license == null) {
            addProperty("status", unpaidStatus)
            addProperty(linkKey, checkout(payment.id))
        } else {
            addProperty("status", "paid")
            addProperty("license", license)
        }
    }

    private fun checkout(id: String) = "$baseUrl/pay/$id"

    private fun error(status: Int, message: String) = status to JsonObject().apply {
        addProperty("ok", false)
        addProperty("error", message)
    }.toString()
}
