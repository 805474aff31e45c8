/*
 * Wraps a TypedIterable so it can be iterated only once; the atomic swap to null makes any later
 * iterator() call fail, even when calls come from several threads.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReference

internal class ConsumableSequence<T>(sequence: TypedIterable<T>) : TypedIterable<T> {

    private val sequenceRef: AtomicReference<TypedIterable<T>?> =
        AtomicReference(sequence)

    override fun iterator(): Iterator<T> =
        sequenceRef.getAndSet(null)?.iterator()
            ?: error("This sequence can be consumed only once.")
}
