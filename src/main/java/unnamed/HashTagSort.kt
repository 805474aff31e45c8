package unnamed

/**
 * Orders of a hashtag's feed, each with the value the server takes for it.
 */
enum class HashTagSort(val apiName: String) {
    POPULAR("popular"),
    RECENT("recent")
}
