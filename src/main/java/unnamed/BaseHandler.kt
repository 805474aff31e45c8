/*
 * Declares an abstract handler base that adds no members to ContinuationDispatcher.
 */
package unnamed

abstract class BaseHandler : ContinuationDispatcher() {
}
