/*
 * Four play-count buckets, declared in the rising order of their names.
 */
package unnamed

enum class PlayCountBucket {
    OVER_1, OVER_5, OVER_10, OVER_15
}
