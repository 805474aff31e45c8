/*
 * Declares an enum with two constants and no fields or methods.
 */
package unnamed

enum class AudioEngineType {
    SUPERPOWERED,
    STANDARD
}
