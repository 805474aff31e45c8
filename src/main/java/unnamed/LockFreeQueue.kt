/*
 * Queue whose state is one YR instance in _cur; each operation loops, swapping _cur to cur.i() by
 * compare-and-set when that instance signals it cannot serve.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

@Suppress("UNCHECKED_CAST")
class LockFreeQueue<E : Any>(singleConsumer: Boolean) {

    /**
     * Must stay a volatile field with this exact name, since curUpdater finds it by name.
     */
    @JvmField
    @Volatile
    var _cur: Any = YR<E>(8, singleConsumer)

    /**
     * Adds [element] and returns `false` when the queue rejects it.
     */
    fun addLast(element: E): Boolean {
        while (true) {
            val cur = _cur as YR<E>
            // Result 0 means added and 2 means rejected; on 1 the CAS may fail because another
            // thread already advanced _cur, and the loop retries either way.
            when (cur.a(element)) {
                0 -> return true
                1 -> curUpdater.compareAndSet(this, cur, cur.i())
                2 -> return false
            }
        }
    }

    fun close() {
        while (true) {
            val cur = _cur as YR<E>
            if (cur.d()) return
            curUpdater.compareAndSet(this, cur, cur.i())
        }
    }

    val size: Int get() = (_cur as YR<E>).f()

    /**
     * Removes and returns the next element.
     */
    fun removeFirstOrNull(): E? {
        while (true) {
            val cur = _cur as YR<E>
            val result = cur.j()
            // YR.g is a marker result, never an element, so the call advances _cur and retries.
            if (result !== YR.g) return result as E?
            curUpdater.compareAndSet(this, cur, cur.i())
        }
    }

    companion object {
        @JvmField
        val curUpdater = AtomicReferenceFieldUpdater.newUpdater(LockFreeQueue::class.java, Any::class.java, "_cur")
    }

}
