package unnamed

import androidx.recyclerview.widget.DiffUtil

/**
 * Diff of two lists whose items tell their own identity by equals (e.g. beats and the load-more
 * row): an item is the same, and unchanged, when it equals the other.
 */
class ListDiffCallback(private val oldItems: List<*>, private val newItems: List<*>) : DiffUtil.Callback() {

    override fun getOldListSize() = oldItems.size

    override fun getNewListSize() = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldItems[oldItemPosition] == newItems[newItemPosition]

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldItems[oldItemPosition] == newItems[newItemPosition]
}
