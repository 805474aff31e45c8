/*
 * Enumerates the two currency kinds: MONEY and BENJIS.
 */
package unnamed

enum class CurrencyType {
    MONEY, BENJIS
}
