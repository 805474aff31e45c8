/*
 * Resumes a continuation with a result, either by dispatching it or by running it in place on the
 * current thread. A DispatchedContinuation whose dispatcher needs dispatch stores the state and
 * resume mode, then hands itself to the dispatcher. Otherwise the thread-local event loop queues
 * it if an unconfined loop is already active. If not, the loop runs it directly: it checks the job
 * for cancellation, swaps the thread context and then drains any queued unconfined tasks. Any
 * other continuation is resumed through resumeWith.
 */
package unnamed

import kotlin.coroutines.Continuation

internal val UNDEFINED = Symbol("UNDEFINED")

internal val REUSABLE_CLAIMED = Symbol("REUSABLE_CLAIMED")

internal fun <T> Continuation<T>.resumeCancellableWith(
        result: Result<T>
) {
    when (this) {
        is DispatchedContinuation -> {
            val state = result.toState()
            if (dispatcher.isDispatchNeeded(context)) {
                _state = state
                resumeMode = 1
                dispatcher.dispatch(context, this)
            } else {
                val eventLoop = ThreadLocalEventLoop.eventLoop
                if (eventLoop.isUnconfinedLoopActive) {
                    // Already inside an unconfined event loop: queue the task.
                    _state = state
                    resumeMode = 1
                    eventLoop.dispatchUnconfined(this)
                } else {
                    // Raises the unconfined use count, paired with the decrement in finally so it
                    // is released even when resuming throws.
                    eventLoop.incrementUseCount(true)
                    try {
                        val job = context[Job]
                        // If the job is no longer active, the resume becomes a failure carrying
                        // the job's cancellation exception, and the given result is dropped.
                        val cancelled = if (job != null && !job.isActive) {
                            resumeWith(Result.failure(job.getCancellationException()))
                            true
                        } else {
                            false
                        }
                        if (!cancelled) {
                            // The coroutine's thread context is installed for the resume and
                            // restored in finally, even if the continuation throws.
                            val oldValue = updateThreadContext(context, countOrElement)
                            try {
                                continuation.resumeWith(result)
                            } finally {
                                restoreThreadContext(context, oldValue)
                            }
                        }
                        // Process tasks queued while resuming.
                        while (eventLoop.processUnconfinedEvent()) {}
                    } catch (e: Throwable) {
                        // Any throwable from resuming or draining goes to handleFatalException
                        // instead of propagating to the caller.
                        handleFatalException(e, null)
                    } finally {
                        eventLoop.decrementUseCount(true)
                    }
                }
            }
        }
        else -> resumeWith(result)
    }
}
