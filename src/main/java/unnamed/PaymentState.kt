package unnamed

/**
 * Payment state of the app (AppSettings.paymentState).
 */
enum class PaymentState {
    PAID
}
