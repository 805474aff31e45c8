/*
 * Closed Int range with step 1, built on IntProgression; any range whose first value exceeds its
 * last counts as empty.
 */
package unnamed

public class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {
    public val start: Int
        get() = first

    public val endInclusive: Int
        get() = last

    public override fun isEmpty(): Boolean = first > last

    /**
     * All empty ranges are equal and hash to -1; for example, 5..3 equals EMPTY, which is 1..0.
     */
    public override fun equals(other: Any?): Boolean = other is IntRange && (isEmpty() && other.isEmpty() ||
            first == other.first && last == other.last)

    public override fun hashCode(): Int = if (isEmpty()) -1 else (31 * first + last)

    public override fun toString(): String = "$first..$last"

    companion object {
        /** An empty range of values of type Int. */
        public val EMPTY: IntRange = IntRange(1, 0)
    }
}
