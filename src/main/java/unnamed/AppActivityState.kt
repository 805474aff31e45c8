/*
 * Two app activity states, each paired with a display label.
 */
package unnamed

enum class AppActivityState(val label: String) {
    BACKGROUND(label = "Background"),
    FOREGROUND(label = "App active")
}
