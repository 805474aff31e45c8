/*
 * Enumerates four visibility kinds: public, private, group and crew.
 */
package unnamed

enum class VisibilityType {
    PUBLIC,
    PRIVATE,
    GROUP,
    CREW;
}
