/*
 * Enum with two filter modes; declaration order gives EMPTY ordinal 0 and CUSTOM ordinal 1.
 */
package unnamed

enum class TopFilterMode {
    EMPTY,
    CUSTOM
}
