/*
 * Base for an event loop tied to the thread from getThread: delayed tasks are handed to JQ.k, and
 * unparkThread wakes that thread through DR.a() when present, else through LockSupport.
 */
package unnamed

import java.util.concurrent.locks.LockSupport

abstract class EventLoopBase : VQ() {

    abstract fun getThread(): Thread

    fun scheduleOnDefaultExecutor(delayMillis: Long, delayedTask: WQ.a) {
        if (HQ.a() && this === JQ.k) {
            throw AssertionError()
        }
        JQ.k.N0(delayMillis, delayedTask)
    }

    fun unparkThread() {
        val thread = getThread()
        // The loop's own thread is already running, so it is never unparked from itself.
        if (Thread.currentThread() !== thread) {
            val timeSource = DR.a()
            if (timeSource != null) timeSource.d(thread) else LockSupport.unpark(thread)
        }
    }
}
