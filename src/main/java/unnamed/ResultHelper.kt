/*
 * Wraps an exception as a Result failure value, and rethrows the exception held by one.
 */
package unnamed

@PublishedApi()
internal object ResultHelper {
    @JvmStatic
    @PublishedApi()
    internal fun failure(exception: Throwable): Any = Result.Failure(exception)

    @JvmStatic
    @PublishedApi()
    internal fun throwOnFailure(o: Any?) { if (o is Result.Failure) throw o.exception }
}
