/*
 * Six named item actions, with no data or behaviour attached.
 */
package unnamed

enum class ItemAction {
    REPORT,
    FORWARD,
    FORWARD_RANDOM,
    DELETE,
    ACCEPT,
    REJECT
}
