/*
 * Declares an internal enum of three constants with no fields or methods.
 */
package unnamed

internal enum class CoroutineState {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED
}
