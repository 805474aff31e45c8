/*
 * Abstract Transformer from Throwable to Unit that requires subclasses to implement handleError.
 */
package unnamed

abstract class ErrorHandler3() : Transformer<Throwable, Unit> {

    abstract fun handleError(p0: Throwable)
}
