/*
 * Continuation that wraps itself with its context's ContinuationInterceptor once, caches the
 * wrapped result, and in h() hands that result back to the interceptor for release.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

internal abstract class CoroutineContinuation(
    completion: Continuation<Any?>?,
    private val savedContext: CoroutineContext?
) : NN(completion) {
    @Transient
    private var cachedContinuation: Continuation<Any?>? = null

    constructor(completion: Continuation<Any?>?) : this(completion, completion?.context)

    public override val context: CoroutineContext
        get() = savedContext!!

    override fun h() {
        val cached = cachedContinuation
        if (cached != null && cached !== this) {
            context[ContinuationInterceptor]!!.releaseInterceptedContinuation(cached)
        }
        cachedContinuation = PN.a
    }

    fun intercepted(): Continuation<Any?> {
        var cached = cachedContinuation
        if (cached == null) {
            val context = context
            // Without an interceptor the continuation itself is cached, and h() then skips the
            // release because cached is this.
            cached = context[ContinuationInterceptor]?.interceptContinuation(this) ?: this
            cachedContinuation = cached
        }
        return cached
    }
}
