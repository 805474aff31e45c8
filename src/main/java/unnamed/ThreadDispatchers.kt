package unnamed

/**
 * Builds a new loop bound to the calling thread on every access.
 */
val currentThread: EventLoop get() {
    return ThreadMainDispatcher(Thread.currentThread())
}
