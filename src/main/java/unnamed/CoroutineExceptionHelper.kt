/*
 * Loads CoroutineExceptionHandler implementations once via ServiceLoader. handleUncaughtException
 * offers the exception to each of them in turn, then always reports it to the current thread's
 * uncaught-exception handler.
 */
package unnamed

import java.util.ServiceLoader
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Materialized into a list at initialization, so each call iterates the same handlers without
 * reloading.
 */
private val exceptionHandlers = ServiceLoader.load(
    CoroutineExceptionHandler::class.java,
    CoroutineExceptionHandler::class.java.classLoader
).iterator().asSequence().toList()

internal fun handleUncaughtException(context: CoroutineContext, exception: Throwable) {
  for (handler in exceptionHandlers) {
    try {
      handler.handleException(context, exception)
    } catch (t: Throwable) {
      // A throwing handler causes an immediate report of the original exception combined with t;
      // the loop continues, so the thread handler can receive several calls.
      Thread.currentThread().let { it.uncaughtExceptionHandler.uncaughtException(it, exception.combineExceptions(t)) }
    }
  }
  Thread.currentThread().let { it.uncaughtExceptionHandler.uncaughtException(it, exception) }
}
