/*
 * Two track origins, each carrying a human-readable label string.
 */
package unnamed

enum class TrackOrigin(val label: String) {
    FROM_PLAYLIST("From Playlist"),
    STANDALONE("Standalone")
}
