/*
 * Two media kinds: audio and video.
 */
package unnamed

enum class MediaType {
    AUDIO, VIDEO
}
