/*
 * Two media kinds; their ordinals follow declaration order, 0 and 1.
 */
package unnamed

enum class MediaType2 {
    AUDIO, VIDEO
}
