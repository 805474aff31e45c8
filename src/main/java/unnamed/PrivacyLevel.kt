/*
 * Four privacy levels, with ordinals from PUBLIC (0) to CREW (3).
 */
package unnamed

enum class PrivacyLevel {
    PUBLIC, PRIVATE, GROUP, CREW
}
