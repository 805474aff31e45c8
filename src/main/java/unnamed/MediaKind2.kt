package unnamed

/**
 * Lists the media kinds AUDIO and VIDEO, plus an N_A value.
 */
enum class MediaKind2 {
    AUDIO, VIDEO, N_A
}
