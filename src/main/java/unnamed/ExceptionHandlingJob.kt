/*
 * A KotlinUnit coroutine that forwards job exceptions to CoroutineExceptionHelper2 and returns
 * true, reporting each as handled.
 */
package unnamed

open class ExceptionHandlingJob constructor(
    parentContext: CoroutineContext, initParentJob: Boolean
) : AbstractCoroutine<KotlinUnit>(parentContext, initParentJob) {

    override fun handleJobException(exception: Throwable): Boolean {
        CoroutineExceptionHelper2.handleUncaughtException(context, exception)
        return true
    }
}
