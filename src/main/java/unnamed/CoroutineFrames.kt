/*
 * No-op coroutine probe hooks: creation returns the same completion, and suspend or resume ignore
 * their frame.
 */
package unnamed

import kotlin.coroutines.Continuation

public fun <T> probeCoroutineCreated(completion: Continuation<T>): Continuation<T> =
    completion

public fun probeCoroutineSuspended(frame: Continuation<*>) {
    // No-op
}

public fun probeCoroutineResumed(frame: Continuation<*>) {
    // No-op
}
