package app.backend

/**
 * Client of the payment API.
 */
class ContentApi {
    enum class PaymentMethod { QRIS, PAYPAL }
}
