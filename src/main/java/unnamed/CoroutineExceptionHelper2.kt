/*
 * Sends an uncaught coroutine exception to the context's CoroutineExceptionHandler, or to
 * handleWithDefaultHandler when no handler is installed or the handler itself throws.
 */
package unnamed

import kotlinx.coroutines.CoroutineExceptionHandler

object CoroutineExceptionHelper2 {

    fun handleUncaughtException(context: CoroutineContext, exception: Throwable) {
        try {
            context[CoroutineExceptionHandler]?.let {
                it.handleException(context, exception)
                // Returning here skips the fallback below, so an installed handler that completes
                // normally is the only one to see the exception.
                return
            }
        } catch (t: Throwable) {
            handleWithDefaultHandler(context, combineExceptions(exception, t))
            return
        }
        handleWithDefaultHandler(context, exception)
    }

    fun combineExceptions(originalException: Throwable, thrownException: Throwable): Throwable {
        // A handler that rethrows the same instance passes it on unchanged; otherwise the
        // handler's failure becomes the cause and the original is kept as suppressed.
        if (originalException === thrownException) return originalException
        return RuntimeException("Exception while trying to handle coroutine exception", thrownException).also {
            it.addSuppressed(originalException)
        }
    }
}
