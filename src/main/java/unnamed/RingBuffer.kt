/*
 * Keeps a FIFO queue in a circular array whose length stays a power of two, so indices wrap with a
 * bitmask. addLast grows the array as soon as tail catches head, so head == tail only ever means
 * empty.
 */
package unnamed

class RingBuffer<T : Any> {

    private var head = 0

    private var tail = 0

    private var elements = arrayOfNulls<Any>(16)

    fun addLast(element: T) {
        elements[tail] = element
        tail = (tail + 1) and (elements.size - 1)

        if (tail == head) {
            ensureCapacity()
        }
    }

    // Doubles the array and unwraps the stored elements so that they start at index 0
    fun ensureCapacity() {
        val currentSize = elements.size
        val newElements = arrayOfNulls<Any>(currentSize shl 1)

        elements.copyInto(newElements, startIndex = head)
        // For example, with length 16 and head 5, slots 5..15 move to 0..10 and slots 0..4 move to
        // 11..15, and tail becomes 16.
        elements.copyInto(newElements, destinationOffset = elements.size - head, endIndex = head)

        elements = newElements
        head = 0
        tail = currentSize
    }

    val isEmpty
        get() = head == tail

    fun removeFirst(): T? {
        val head = head
        if (head == tail) return null

        val elements = elements

        val e = elements[head]
        elements[head] = null
        this.head = (head + 1) and (elements.size - 1)

        @Suppress("UNCHECKED_CAST")
        return e as T
    }
}
