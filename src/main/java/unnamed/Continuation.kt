package unnamed

import kotlin.coroutines.CoroutineContext

/**
 * Continuation of a suspended computation that delivers a value of type [T].
 */
interface Continuation<in T> {
    /**
     * The context of the coroutine that corresponds to this continuation.
     */
    public val context: CoroutineContext

    /**
     * Resumes the corresponding coroutine with a successful or a failed result.
     */
    public fun resumeWith(result: Result<T>)
}
