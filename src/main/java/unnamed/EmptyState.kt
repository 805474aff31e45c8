package unnamed

class EmptyState(
    private val active: Boolean
) : ActiveStateHolder {
    /**
     * getList is always null. toString shows Active or New from the flag.
     */
    override fun isActive(): Boolean = active
    override fun toString(): String = "Empty{${if (isActive()) "Active" else "New"}}"
    override fun getList(): StateList? = null
}
