package unnamed

abstract class AbstractCoroutine<in T>(
    @JvmField protected val parentContext: CoroutineContext,
    active: Boolean
) : ChainNode(active), Job, Continuation<T>, ScopeProvider {

    /**
     * The context of this coroutine that includes this coroutine in a [Job] context slot.
     */
    public final override val context: CoroutineContext = parentContext + this

    /**
     * The context of this coroutine seen as a scope; the same as [context].
     */
    public override val continuationContext: CoroutineContext get() = context

    // Prefixes the coroutine's name when its context carries one
    override fun nameString(): String {
        val name = context.coroutineName() ?: return super.nameString()
        // For a name "io" this gives "\"io\":" followed by the default name string.
        return "\"$name\":${super.nameString()}"
    }

    public override val isActive: Boolean get() = super.isActive

    internal final override fun onStartInternal() {
        onStart()
    }

    /**
     * This function is invoked once when job is starting.
     */
    protected open fun onStart() {}

    // this code is executed afterCompletion regardless of which way the coroutine completed
    internal final override fun onCompletionInternal(state: Any?) {
        // Only CompletedExceptionally goes to onCancelled; any other state is cast to T unchecked.
        if (state is CompletedExceptionally) onCancelled(state.cause, state.handled)
        else @Suppress("UNCHECKED_CAST") onCompleted(state as T)
    }

    /**
     * This function is invoked after the coroutine has successfully completed with the specified [value].
     */
    protected open fun onCompleted(value: T) {}

    /**
     * This function is invoked after the coroutine has completed with the specified [cause] corresponding to
     * [CompletedExceptionally.cause] and with an indication of whether the exception was [handled][CompletedExceptionally.handled].
     */
    protected open fun onCancelled(cause: Throwable, handled: Boolean) {}

    /**
     * Returns a textual representation of the cancellation of this coroutine.
     */
    override fun cancellationMessage(): String = "${hexAddress(this)} was cancelled"

    /**
     * This function is invoked from [resumeWith] with the completion [state] of this coroutine.
     * By default it completes this coroutine with that state.
     */
    protected open fun onResume(state: Any?) = complete(state)

    /**
     * Initializes parent job.
     * It shall be invoked at most once after construction after all other initialization.
     */
    public fun cancelParent(): Unit {
        // Reads parentContext, not context, because the Job slot of context holds this coroutine
        // itself.
        val parent = parentContext[Job]
        initParentJob(parent)
    }

    /**
     * Initializes the parent job and starts this coroutine with the given code [block]
     * on [receiver] using [start].
     */
    public final fun <R> startCoroutine(start: CoroutineStart, receiver: R, block: suspend R.() -> T) {
        // The parent is linked before the block starts, as cancelParent must run after all other
        // initialization.
        cancelParent()
        start(block, receiver, this)
    }

    public final override fun resumeWith(result: Result<T>) {
        val state = makeCompletion(result.toState())
        // RETRY means makeCompletion did not accept this result; onResume runs only for an
        // accepted state.
        if (state === ChainStates.RETRY) return
        onResume(state)
    }

    /**
     * Passes [exception] to the exception handling of this coroutine's [context].
     */
    internal final override fun handleJobException(exception: Throwable) {
        // Uses context, so an exception handler in it applies to this coroutine.
        handleCoroutineException(context, exception)
    }
}
