package unnamed

class EmptyState(
    private val active: Boolean
) : ActiveStateHolder {
    /**
     * list is always null. toString shows Active or New from the flag.
     */
    override val isActive: Boolean get() = active
    override fun toString(): String = "Empty{${if (isActive) "Active" else "New"}}"
    override val list: LockFreeListHead? get() = null
}
