/*
 * Base coroutine interceptor registered under the ContinuationInterceptor key, so a context
 * holding it uses it to intercept continuations. Subclasses supply dispatch, and isDispatchNeeded
 * defaults to true. interceptContinuation wraps each continuation in a DispatchedContinuation
 * bound to this dispatcher. releaseInterceptedContinuation later detaches that wrapper's reusable
 * cancellable state.
 */
package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/**
 * Continuation dispatcher - Interceptor for continuations.
 */
abstract class ContinuationDispatcher : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {

  /**
   * Dispatches block for execution.
   */
  abstract fun dispatch(context: CoroutineContext, block: Runnable)

  /**
   * Checks if dispatch is needed.
   */
  open fun isDispatchNeeded(context: CoroutineContext): Boolean = true

  /**
   * The cast assumes the continuation was produced by interceptContinuation; any other type throws
   * ClassCastException.
   */
  override fun releaseInterceptedContinuation(continuation: Continuation<*>) {
    (continuation as DispatchedContinuation<*>).reusableCancellable?.detach()
  }

  /**
   * Marked final so the wrapping that releaseInterceptedContinuation's cast depends on cannot be
   * replaced.
   */
  final override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
    DispatchedContinuation(this, continuation)

  override fun toString(): String =
    "${getClassSimpleName(this)}@${getHexAddress(this)}"

  /**
   * Both supertypes supply get and minusKey, so Kotlin requires choosing one;
   * ContinuationInterceptor's versions handle its polymorphic keys.
   */
  override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? =
    super<ContinuationInterceptor>.get(key)

  override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext =
    super<ContinuationInterceptor>.minusKey(key)
}
