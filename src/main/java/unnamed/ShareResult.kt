package unnamed

/** How a share ended: the chooser opened (SHARED) or no share could start (FAILED). */
enum class ShareResult {
    SHARED,
    FAILED
}
