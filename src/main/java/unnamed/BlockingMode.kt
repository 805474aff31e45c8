/*
 * Two-valued flag telling whether an operation may block its thread.
 */
package unnamed

enum class BlockingMode {
    NON_BLOCKING,

    PROBABLY_BLOCKING
}
