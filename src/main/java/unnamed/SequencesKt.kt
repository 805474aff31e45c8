/*
 * Wraps an iterator as a TypedIterable, then applies constrainOnce.
 */
package unnamed

public open class SequencesKt : BaseTaskHandle() {
    companion object {
        public fun <T> asSequence(iterator: Iterator<T>): TypedIterable<T> {
            // Every iterator() call returns the same instance, so later passes see only unconsumed
            // elements.
            return object : TypedIterable<T> { override fun iterator(): Iterator<T> = iterator }.constrainOnce()
        }

        public fun <T> TypedIterable<T>.constrainOnce(): TypedIterable<T> {
            // An existing ConsumableSequence is returned as is, never double-wrapped.
            return if (this is ConsumableSequence<*>) this else ConsumableSequence(this)
        }
    }
}
