package unnamed

/**
 * Enumerates channel modes.
 */
enum class ChannelMode {
    /**
     * Single channel.
     */
    MONO,

    /**
     * Two channels: left and right.
     */
    STEREO
}
