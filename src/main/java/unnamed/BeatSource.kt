/*
 * Enumerates the two ways a beat can be obtained: shop or on demand.
 */
package unnamed

enum class BeatSource {
    FROM_SHOP,
    ON_DEMAND
}
