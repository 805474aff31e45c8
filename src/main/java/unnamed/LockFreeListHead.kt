/*
 * Head node of a circular node list that always reports itself active and as its own list;
 * toString lists its job nodes only when DEBUG is set.
 */
package unnamed

class LockFreeListHead : ReadOnlyBase(), ActiveStateHolder {
    override fun toString(): String = if (DEBUG) describeState("Active") else super.toString()

    // Prints the state followed by the job nodes of the list
    fun describeState(state: String): String = buildString {
        append("List{")
        append(state)
        append("}[")
        var wasFirst = true
        var node = next() as ListNode
        // The walk stops on returning to this head, so the list must loop back to it; nodes that
        // are not JobNode are skipped.
        while (node != this@LockFreeListHead) {
            if (node is JobNode) {
                if (wasFirst) wasFirst = false else append(", ")
                append(node)
            }
            node = node.nextNode()
        }
        append("]")
    }

    override val list get() = this
    override val isActive get() = true
}
