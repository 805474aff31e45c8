/*
 * Declares an abstract type that extends eQ and also implements HandlerMarker.
 */
package unnamed

abstract class ErrorHandler3 : eQ(), HandlerMarker
