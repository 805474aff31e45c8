/*
 * Two media kinds, video and audio, with no behaviour attached.
 */
package unnamed

enum class MediaKind {
    VIDEO,
    AUDIO
}
