/*
 * A refreshable handle through which a child's cancellation is reported, returning a Boolean.
 */
package unnamed

internal interface ChildHandle : Refreshable {
    fun childCancelled(cause: Throwable): Boolean
}
