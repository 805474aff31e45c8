package unnamed

/**
 * Sort choices whose toString returns a display label, such as "N-th".
 */
enum class SortOrder(val label: String) {
    PRO_STUDIO_TRACK("Pro Studio First"),
    NTH("N-th");

    override fun toString(): String = label
}
