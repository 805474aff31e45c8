/*
 * Links a parent chain node to a child. On cancellation it attaches the parent job to the child,
 * and a child's cancellation is forwarded to the parent.
 */
package unnamed

internal class ChildHandleImpl(parent: ChainNode, val childJob: ItemAttachable) : JobChildNode<ChainNode>(parent), ChildHandle {
    override fun invoke(cause: Throwable?) {
        onCancellation(cause)
    }

    override fun onCancellation(cause: Throwable?) {
        childJob.attach(job)
    }

    override fun childCancelled(cause: Throwable): Boolean = job.childCancelled(cause)
    override fun toString(): String = "ChildHandle[$childJob]"
}
