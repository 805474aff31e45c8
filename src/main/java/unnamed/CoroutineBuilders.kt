/*
 * Provides async, launch and withContext builders on a ScopeProvider receiver. async and launch
 * merge the receiver's context with the given one and choose between two coroutine objects
 * depending on start.b(). They then start the block on that object and return it as the caller's
 * handle. withContext runs a block in the combined context. When the interceptor is unchanged it
 * avoids a dispatch; otherwise it starts a separate coroutine and returns its result or suspends.
 */
package unnamed

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

fun <T> ScopeProvider.async(
    context: CoroutineContext = EmptyCoroutineContext,
    start: FQ = FQ.DEFAULT,
    block: suspend ScopeProvider.() -> T
): SuspendingSource<T> {
    val newContext = DispatchersProvider.newCoroutineContext(this, context)
    // The same object is passed as both receiver and completion, so the returned handle is the
    // coroutine that owns the block's result.
    val coroutine = if (start.b())
        rR(newContext, block) else
        LQ<T>(newContext, true)
    coroutine.startCoroutine(start, coroutine, block)
    return coroutine
}


fun ScopeProvider.launch(
    context: CoroutineContext = EmptyCoroutineContext,
    start: FQ = FQ.DEFAULT,
    block: suspend ScopeProvider.() -> Unit
): iR {
    val newContext = DispatchersProvider.newCoroutineContext(
        this,
        context
    )
    val coroutine = if (start.b())
        ScopedCoroutine(newContext, block) else
        ExceptionHandlingJob(newContext, true)
    coroutine.startCoroutine(start, coroutine, block)
    return coroutine
}


suspend fun <T> withContext(context: CoroutineContext, block: suspend ScopeProvider.() -> T): T =
    suspendCoroutineUninterceptedOrReturn sc@ { uCont ->
        val oldContext = uCont.context
        // Elements of context replace same-key elements of the caller's context; passing
        // EmptyCoroutineContext returns oldContext itself, which is what makes the identity check
        // below succeed.
        val newContext = oldContext + context
        checkContext(newContext)
        // FAST PATH #1 -- new context is the same as the old one
        if (newContext === oldContext) {
            val coroutine = DispatchedContinuation2(newContext, uCont)
            return@sc eval(coroutine, coroutine, block)
        }
        // FAST PATH #2 -- the new dispatcher is the same as the old one (something else changed)
        if (newContext[ContinuationInterceptor] == oldContext[ContinuationInterceptor]) {
            val coroutine = ScopedContinuation(newContext, uCont)
            val oldState = saveContextState(newContext, null)
            try {
                return@sc eval(coroutine, coroutine, block)
            } finally {
                restoreContextState(newContext, oldState)
            }
        }
        // SLOW PATH -- use new dispatcher
        val coroutine = OQ(newContext, uCont)
        coroutine.cancelParent()
        block.startCoroutineCancellable(coroutine, coroutine)
        // The value returned here becomes the lambda's result, either the block's value or the
        // suspension marker that suspends the caller.
        coroutine.getResult()
    }
