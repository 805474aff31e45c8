/*
 * Iterates an array in index order and throws NoSuchElementException after the last element.
 */
package unnamed

class ArrayIterator<T>(private val array: Array<out T>) : Iterator<T> {
    private var index = 0
    override fun hasNext() = index < array.size
    override fun next(): T {
        return try {
            array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undo the increment so that a failed call leaves index at array.size.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
