package app.payment

import app.backend.ContentApi

/**
 * A payment the user has started, as AppPreferences.savePaymentRecord keeps it so that the payment
 * can be recovered later.
 */
data class PaymentSession(
    val email: String,
    val method: ContentApi.PaymentMethod,
    val planId: String?,
    val paymentId: String?,
    val adminId: String?,
    val planName: String?,
    val amountText: String?,
    val expiresAt: String?,
    val qrUrl: String?,
    val qrString: String?,
    val paymentUrl: String?,
    val paypalOrderId: String?,
    val uniqueAmount: Long?,
    val generatedAt: Long?,
    val lockMinutes: Int?,
    val countdownSeconds: Int?,
)
