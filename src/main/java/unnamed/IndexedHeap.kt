/*
 * Keeps nodes in an array-backed binary min-heap. Each node records its owning heap and its
 * current slot, so a known node can be removed without a search. insert appends at the end and
 * sifts up. Removal moves the last element into the freed slot and sifts it up or down. swap keeps
 * both nodes' stored indexes in step with their slots. remove, poll and peekSafe lock on the heap,
 * while insert and peek do not.
 */
package unnamed

internal open class IndexedHeap<T> where T: HeapNode, T: Comparable<T> {

    private var heap: Array<T?>? = null

    @Volatile
    private var _size = 0

    var size: Int
        get() = _size
        private set(i) {
            _size = i
        }

    val isEmpty
        get() = size == 0

    val peek: T?
        get() = heap?.get(0)

    fun peekSafe() = synchronized(this) {
        peek
    }

    fun insert(node: T) {
        if (assertionsEnabled() && node.getOwner() != null) throw AssertionError()
        node.setOwner(this)
        var h = ensureCapacity()
        val c = size
        size++
        h[c] = node
        node.setIndex(c)
        siftUp(c)
    }

    private fun ensureCapacity(): Array<T?> {
        var c = heap
        if(c == null) {
            // The first insert creates four slots.
            c = arrayOfNulls<HeapNode>(4) as Array<T?>
            heap = c
        } else if(size >= c.size) {
            // The array doubles once full; for example, the fifth insert copies four slots into
            // eight.
            c = c.copyOf(size * 2)
            heap = c
        }
        return c
    }

    fun remove(node: T) = synchronized(this) {
        val s = node.getOwner()
        if(s == null) false
        else {
            val e = node.getIndex()
            if (assertionsEnabled() && e < 0) throw AssertionError()
            removeAt(e)
            true
        }
    }

    fun poll() = synchronized(this) {
        if(size > 0)
            removeAt(0)
        else
            null
    }

    private fun removeAt(i: Int): T {
        if (assertionsEnabled() && size <= 0) throw AssertionError()
        val a = heap!!
        size--
        if (i < size) {
            swap(i, size)
            // This is the parent of slot i; for example, slot 6 has parent 2. A moved element
            // smaller than its parent can only move up; otherwise it may need to move down.
            val i1 = (i - 1) / 2
            if (i > 0 && a[i]!! < a[i1]!!) {
                swap(i, i1)
                siftUp(i1)
            } else {
                siftDown(i)
            }
        }

        // The node being removed now sits at the old last slot, either swapped there or already
        // last.
        val s = a[size]!!
        if (assertionsEnabled() && s.getOwner() != this) throw AssertionError()

        s.setOwner(null)
        s.setIndex(-1)
        a[size] = null
        return s
    }

    private fun swap(i: Int, i1: Int) {
        val a = heap!!
        val q = a[i1]!!
        val w = a[i]!!
        a[i] = q
        a[i1] = w
        q.setIndex(i)
        w.setIndex(i1)
    }

    private fun siftDown(start: Int) {
        var i = start
        while (true) {
            var i1 = 2*i + 1
            if(i1 >= size) return
            val a = heap!!

            // The smaller child is picked so heap order still holds after the swap.
            if(i1 + 1 < size && a[i1 + 1]!! < a[i1]!!) {
                i1++
            }
            if(a[i]!! <= a[i1]!!) {
                return
            }

            swap(i, i1)
            i = i1
        }
    }

    private fun siftUp(start: Int) {
        var i = start
        while (i > 0) {
            val a = heap!!
            val i1 = (i - 1) / 2
            if(a[i1]!! <= a[i]!!) {
                return
            }

            swap(i, i1)
            i = i1
        }
    }
}
