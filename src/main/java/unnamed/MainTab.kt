/*
 * Lists the five main tabs in their declared order.
 */
package unnamed

enum class MainTab {
    FEED, DISCOVER, ADD, ACTIVITY, PROFILE
}
