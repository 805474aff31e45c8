/*
 * Abstract ListNode that also transforms Throwable to Unit, with an onError hook.
 */
package unnamed

abstract class ErrorHandler4 : ListNode(), Transformer<Throwable, Unit> {

    abstract fun onError(error: Throwable)
}
