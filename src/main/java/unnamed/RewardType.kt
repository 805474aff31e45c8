/*
 * Two reward kinds, MONEY and BENJIS, with no extra data.
 */
package unnamed

enum class RewardType {
    MONEY,
    BENJIS
}
