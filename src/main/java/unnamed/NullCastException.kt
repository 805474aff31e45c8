package unnamed

/**
 * Thrown when a null value is cast to a non-null type.
 */
open class NullCastException(message: String?) : ClassCastException(message)
