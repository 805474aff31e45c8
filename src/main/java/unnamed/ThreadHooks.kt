/*
 * Declares hooks for wrapping runnables, parking threads, pausing, resuming, resetting and reading
 * time.
 */
package unnamed

interface ThreadHooks {
    fun wrapRunnable(block: Runnable): Runnable
    fun pause()
    fun resume()
    fun unparkThread(it: Thread?)
    fun parkNanos(blocker: Any, nanos: Long)
    fun start()
    fun reset()
    fun nanoTime(): Long
}
