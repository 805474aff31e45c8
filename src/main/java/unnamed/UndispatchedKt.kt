package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Starts unit of work on coroutine within current execution context until its first suspension.
 */
internal fun <R, T> (suspend R.() -> T).startCoroutineUndispatched(
    receiver: R,
    completion: Continuation<T>
) {
    CoroutineProbes.coroutineCreated(completion)
    val value = try {
        val context = completion.context
        // The thread context is applied only while the coroutine starts, and finally restores it
        // even when the start throws.
        val oldValue = ThreadContexts.update(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, completion)
        } finally {
            ThreadContexts.restore(context, oldValue)
        }
    } catch (e: Throwable) {
        // A throw during the start is delivered to completion as a failure instead of propagating
        // to the caller.
        completion.resumeWith(Result.failure(e))
        return
    }
    // A value returned without suspending completes the coroutine here. A suspended coroutine
    // resumes completion itself later.
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        completion.resumeWith(Result.success(value as T))
    }
}

/**
 * Starts unit of work on coroutine within current execution context until its first suspension or
 * return from block, then returns appropriate result.
 */
internal fun <T, R> ScopedCoroutine<in T>.startUndispatchedOrReturn(receiver: R, block: suspend R.() -> T): Any? {
    cancelParent()
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        // The exception is wrapped so that tryResume records it as the completion state.
        ExceptionalResult(e)
    }
    return when {
        result === COROUTINE_SUSPENDED -> COROUTINE_SUSPENDED
        else -> {
            val state = tryResume(result)
            when {
                // RETRY is reported to the caller as suspended.
                state === CoroutineState.RETRY -> COROUTINE_SUSPENDED
                // An exceptional state is rethrown with its stack trace recovered against
                // delegate.
                state is ExceptionalResult -> throw recoverStackTrace(state.cause, delegate)
                else -> CoroutineState.unbox(state)
            }
        }
    }
}
