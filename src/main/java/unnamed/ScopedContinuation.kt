/*
 * A ScopedCoroutine subclass that overrides how a finished result is handed back to delegate.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

class ScopedContinuation<T>(
    context: CoroutineContext,
    uCont: Continuation<T>,
) : ScopedCoroutine<T>(context, uCont) {
    @Suppress("UNCHECKED_CAST", "INVISIBLE_MEMBER")
    override fun onResume(result: Any?) {
        // resume the wrapped continuation directly, inside its own thread context
        val unwrap = result.recoverResult(delegate)
        val delegateContext = delegate.context
        val prevThreadContext = prepareThreadContext(delegateContext, null)
        // The finally block restores the previous thread context even when resumeWith throws.
        try {
            delegate.resumeWith(unwrap)
        } finally {
            restoreThreadContext(delegateContext, prevThreadContext)
        }
    }
}
