/*
 * Enumerates two media kinds, VIDEO then AUDIO, in ordinal order.
 */
package unnamed

enum class MediaType3 {
    VIDEO,
    AUDIO;

}
