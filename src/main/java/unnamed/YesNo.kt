package unnamed

/**
 * A two-way answer with YES and NO constants.
 */
enum class YesNo {
    YES,
    NO,
}
