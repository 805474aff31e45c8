/*
 * Two screen kinds: a profile screen and an opponents screen.
 */
package unnamed

enum class ScreenType {
    PROFILE, OPPONENTS_SCREEN
}
