/*
 * Exposes any array as an Iterator through ArrayIterator, keeping the element type.
 */
package unnamed

fun <T> iteratorOf(array: Array<T>): Iterator<T> = ArrayIterator(array)
