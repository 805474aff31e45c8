/*
 * Represents an inactive state that carries a list head and shows it in debug output.
 */
package unnamed

class EmptyNew(
    override val list: LockFreeListHead
) : ActiveStateHolder {
    override val isActive: Boolean
        get() = false

    override fun toString(): String = if (isDebugEnabled()) list.describeState("New") else super.toString()
}
