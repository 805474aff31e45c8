/*
 * Coroutine that also serves as a Deferred; await returns awaitInternal's result cast unchecked to
 * T.
 */
package unnamed

internal open class DeferredCoroutine<T>(
        parentContext: CoroutineContext,
        active: Boolean
) : AbstractCoroutine<T>(parentContext, active), Deferred<T> {

    @Suppress("UNCHECKED_CAST")
    override suspend fun await(): T = awaitInternal() as T
}
