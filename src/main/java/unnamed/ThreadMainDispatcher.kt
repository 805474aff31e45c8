/*
 * A ThreadDispatcher tied to the thread passed to its constructor.
 */
package unnamed

class ThreadMainDispatcher(override val thread: Thread) : ThreadDispatcher() {
}
