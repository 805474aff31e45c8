/*
 * Enumerates the two payment currencies, MONEY and BENJIS.
 */
package unnamed

enum class PaymentCurrency {
    MONEY,
    BENJIS
}
