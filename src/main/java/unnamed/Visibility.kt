/*
 * Lists four visibility levels as a plain enum with no extra data.
 */
package unnamed

enum class Visibility {
    PUBLIC, PRIVATE, GROUP, CREW
}
