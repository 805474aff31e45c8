package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Coroutine context element that intercepts coroutine continuations.
 */
public interface ContinuationInterceptor : CoroutineContext.Element {
    /**
     * The key of the context interceptor.
     */
    public companion object Key : CoroutineContext.Key<ContinuationInterceptor>

    /**
     * Returns a continuation that wraps the given [continuation].
     */
    public fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T>

    /**
     * Called for a continuation previously returned by [interceptContinuation] once it is no longer needed.
     */
    public fun releaseInterceptedContinuation(continuation: Continuation<*>)

    @Suppress("UNCHECKED_CAST", "IMPLICIT_CAST_TO_ANY")
    public override operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? =
        if (key is ContextElement<*, *>) {
            if (key.matchesKey(this.key)) key.castElement(this) as? E else null
        } else {
            @Suppress("RECEIVER_TYPE_MISMATCH_DUE_TO_STUB_BUILDER_FOR_SMARTCAST")
            if (ContinuationInterceptor === key) this as E else null
        }

    public override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext =
        if (key is ContextElement<*, *>) {
            // The context becomes empty only when the polymorphic key both matches and can cast
            // this element.
            if (key.matchesKey(this.key) && key.castElement(this) != null) EmptyCoroutineContext else this
        } else {
            @Suppress("RECEIVER_TYPE_MISMATCH_DUE_TO_STUB_BUILDER_FOR_SMARTCAST")
            if (ContinuationInterceptor === key) EmptyCoroutineContext else this
        }
}
