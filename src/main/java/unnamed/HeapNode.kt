/*
 * Contract for IndexedHeap items: each node tracks its owning heap and its array slot.
 */
package unnamed

internal interface HeapNode {
    fun setOwner(heap: IndexedHeap<*>?)
    fun getOwner(): IndexedHeap<*>?

    fun getIndex(): Int
    fun setIndex(index: Int)
}
