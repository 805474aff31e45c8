/*
 * Chain of coroutine frames, each giving its caller and an optional stack trace element.
 */
package unnamed

@PublishedApi
internal interface CoroutineStackFrame {
    val callerFrame: CoroutineStackFrame?
    val stackTraceElement: StackTraceElement?
}
