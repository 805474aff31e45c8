package unnamed

/**
 * A handle whose disposal does nothing and which never handles a child's cancellation.
 */
internal object NonDisposableHandle : DisposableHandle, ChildHandle {
    /**
     * Disposal does nothing, so it can be called any number of times.
     */
    override fun dispose() {}
    override fun childCancelled(cause: Throwable): Boolean = false
    override fun toString(): String = "NonDisposableHandle"
}
