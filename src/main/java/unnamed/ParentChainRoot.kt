package unnamed

internal open class ParentChainRoot(r: Job?): ChainNode(true), RootAware {
    init {
        attachParent(r)
    }

    /**
     * Evaluated once during construction, after the init block's attachParent, so later parent
     * changes are not reflected.
     */
    private val isRootChain = computeRoot()

    override val isRoot: Boolean
        get() = isRootChain

    // Walks up the parent chain until a node that is a root is reached
    fun computeRoot(): Boolean {
        // Returns false as soon as a link has no ChildHandleImpl or a null job.
        var h = (childHandle() as? ChildHandleImpl)?.job as ChainNode? ?: return false

        while(!h.isRoot) {
            h = (h.childHandle() as? ChildHandleImpl)?.job as ChainNode? ?: return false
        }

        return true
    }

    override val isTerminal: Boolean
        get() = true

}
