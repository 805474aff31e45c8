/*
 * An Error carrying a message and a cause, both required and non-null.
 */
package unnamed

class NullArgumentError(message: String, cause: Throwable) : Error(message, cause)
