package unnamed

/** A sequence which returns the results of applying the given [transformer] function to the underlying [sequence]. */
internal class TransformingSequence<T, R>
constructor(private val sequence: TypedIterable<T>, private val transformer: Transformer<T, R>) : TypedIterable<R> {

    /**
     * Each call starts a fresh pass over the underlying sequence; transformer runs lazily, once
     * per next() call.
     */
    override fun iterator(): Iterator<R> = object : Iterator<R> {
        val iterator: Iterator<T> = sequence.iterator()
        override fun next(): R {
            return transformer.invoke(iterator.next())
        }

        override fun hasNext(): Boolean {
            return iterator.hasNext()
        }

    }

}
