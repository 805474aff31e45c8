package unnamed

/**
 * Actions on a profile screen, reported to analytics: the drafts button and the items of the
 * three-dots menu.
 */
enum class ProfileAction {
    DRAFTS,
    THREE_DOTS_SETTINGS,
    THREE_DOTS_SHARE,
    THREE_DOTS_REPORT,
    THREE_DOTS_BLOCK
}
