/*
 * Open subclass of Dispatcher with an empty body; it adds and overrides nothing.
 */
package unnamed

open class BaseDispatch() : Dispatcher() {
}
