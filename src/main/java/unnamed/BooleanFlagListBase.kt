package unnamed

/** A [BooleanFlagListBase] of [ListEntry] items, created with the base's flag set to false. */
class BooleanFlagList : BooleanFlagListBase<ListEntry>(false)
