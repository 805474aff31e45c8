/*
 * Keeps one EventLoop per thread. It creates the loop lazily on first get; clearing makes the next
 * get build a fresh one, and set replaces it.
 */
package unnamed

internal object EventLoopHolder {
    private val eventLoopLocal = ThreadLocal<EventLoop?>()

    fun getEventLoop(): EventLoop {
        var eventLoop = eventLoopLocal.get()
        if (eventLoop != null) return eventLoop
        eventLoop = currentThreadDispatcher()
        eventLoopLocal.set(eventLoop)


        return eventLoop
    }

    fun clearEventLoop() {
        eventLoopLocal.set(null)
    }

    fun setEventLoop(eventLoop: EventLoop) {
        eventLoopLocal.set(eventLoop)
    }

}
