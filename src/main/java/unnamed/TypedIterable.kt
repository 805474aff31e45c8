/*
 * Declaring the iterator operator lets for-loops iterate any implementer directly.
 */
package unnamed

interface TypedIterable<T> {
    operator fun iterator(): Iterator<T>
}
