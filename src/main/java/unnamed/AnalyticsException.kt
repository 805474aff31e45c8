/*
 * Runtime exception that always carries both a message and an underlying cause.
 */
package unnamed

class AnalyticsException(
    message: String,
    cause: Throwable
) : RuntimeException(message, cause)
