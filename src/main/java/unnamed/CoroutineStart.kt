package unnamed

/**
 * Start options for coroutine builders.
 */
public enum class CoroutineStart {
    DEFAULT,

    LAZY,

    ATOMIC,

    UNDISPATCHED,
    ;

    /**
     * Starts [block] with [receiver] as a coroutine in this start mode; [LAZY] does nothing.
     */
    public operator fun <R, T> invoke(block: suspend (R) -> T, receiver: R, completion: Continuation<T>): Unit =
        when (this) {
            DEFAULT -> block.startCoroutineCancellable(receiver, completion)
            // ATOMIC starts without the cancellation check that DEFAULT applies.
            ATOMIC -> block.startCoroutine(receiver, completion)
            UNDISPATCHED -> block.startCoroutineUndispatched(receiver, completion)
            // Nothing starts here, and completion is not resumed by this call.
            LAZY -> Unit
        }

    /**
     * Returns `true` when this start mode is [LAZY].
     */
    public val isLazy: Boolean get() = this == LAZY
}
