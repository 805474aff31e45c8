package unnamed

/**
 * Cached for exception classes whose instance field count differs from Throwable's; always yields null.
 */
object FieldCountMismatchMapper : (Throwable) -> Throwable? {
    /**
     * Null tells mapException callers that no copy is possible.
     */
    override fun invoke(exception: Throwable): Throwable? = null
}
