/*
 * Scoped coroutine wrapping a caller continuation, which also serves as its stack frame. On
 * completion it resumes the caller through the caller's interceptor in a cancellable way.
 */
package unnamed

internal open class DispatchedContinuation2<in T>(
    context: CoroutineContext,
    uCont: Continuation<T>
) : AbstractCoroutine<T>(context, true), CoroutineStackFrame {

    private val delegate: Continuation<T> = uCont

    final override fun getCallerFrame(): CoroutineStackFrame? = delegate as CoroutineStackFrame?

    final override fun getStackTraceElement(): StackTraceElement? = null

    // Resumes the intercepted continuation in a cancellable way
    override fun afterCompletion(state: Any?) {
        resumeCancellableWith(delegate.intercepted(), state.toResult(delegate))
    }

    override fun onResume(state: Any?) {
        // Unlike afterCompletion, this resumes the caller directly, skipping its interceptor.
        delegate.resumeWith(state.toResult(delegate))
    }

    final override fun isScopedCoroutine(): Boolean = true
}
