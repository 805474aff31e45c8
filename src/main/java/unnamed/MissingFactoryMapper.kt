package unnamed

/**
 * Cached for exception classes that have no usable constructor; always yields null.
 */
object MissingFactoryMapper : (Throwable) -> Throwable? {
    /**
     * Cached so later calls skip the constructor search for this class.
     */
    override fun invoke(exception: Throwable): Throwable? = null
}
