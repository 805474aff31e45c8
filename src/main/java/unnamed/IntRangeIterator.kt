/*
 * Yields ints from start, moving by step, and ends after returning last. A range that starts past
 * last in the direction of step is empty.
 */
package unnamed

import java.util.NoSuchElementException

class IntRangeIterator(start: Int, val last: Int, val step: Int) : IntIterator() {
    /**
     * With step 1 from 5 to 2, hasMore is false at once, so nextInt throws.
     */
    private var hasMore = if (step > 0) start <= last else start >= last
    private var nextValue = if (hasMore) start else last

    override fun hasNext(): Boolean {
        return hasMore
    }

    override fun nextInt(): Int {
        val value = nextValue
        // Returning last clears hasMore, so the next call throws. For example, 0 to 2 by 1 yields
        // 0, 1, 2.
        if (value == last) {
            if (!hasMore) throw NoSuchElementException()
            hasMore = false
        }
        else {
            nextValue += step
        }
        return value
    }

}
