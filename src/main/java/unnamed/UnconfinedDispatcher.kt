/*
 * Reports that dispatch is never needed; if dispatch is still called, it runs nothing and only
 * sets enabled on the NamedContextElement2 in the context, throwing UnsupportedOperationException
 * when that element is missing.
 */
package unnamed

internal object UnconfinedDispatcher : ContinuationDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        val yieldContext = context.get(NamedContextElement2)
                ?: throw UnsupportedOperationException("Dispatchers.Unconfined.dispatch function can only be used by the yield function. " +
                "If you wrap Unconfined dispatcher in your code, make sure you properly delegate " +
                "isDispatchNeeded and dispatch calls.")
        yieldContext.enabled = true
    }

    override fun isDispatchNeeded(context: CoroutineContext): Boolean = false
    override fun toString(): String = "Unconfined"

}
