/*
 * Enumerates the three purchase kinds: CONSUME, NON_CONSUME and SUBSCRIPTION.
 */
package unnamed

enum class PurchaseType {
    CONSUME, NON_CONSUME, SUBSCRIPTION
}
