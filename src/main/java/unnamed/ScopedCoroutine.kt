/*
 * Creates its continuation from the block at construction, passing itself twice. That continuation
 * is resumed only when onStart runs, so the block waits for the job to start.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

class ScopedCoroutine(
    parentContext: CoroutineContext,
    block: BinaryOperation<in ScopeProvider, in Continuation<Unit>, out Any?>
) : ExceptionHandlingJob(parentContext, false) {
    private val continuation = block.concealState(this, this)

    override fun onStart() {
        continuation.resumeCancellableWith(this)
    }
}
