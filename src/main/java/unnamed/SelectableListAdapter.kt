/*
 * Paged RecyclerView adapter that keeps a selection in items and matches entries through the diff
 * callback's areContentsTheSame, not by reference. toggleItem adds or removes an item and notifies
 * its row with a SelectionPayload. In singleSelection mode it first clears the previous choice.
 * onBindViewHolder recognises that payload, refreshes only the selected state, and skips
 * onBindItem when it is the sole payload.
 */
package unnamed

import android.os.Bundle
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.v2.model.UidItem

abstract class SelectableListAdapter<T : UidItem>(
        val diffCallback: DiffUtil.ItemCallback<T> = UidDiffCallback()
) :
        PagedListAdapter<T, RecyclerView.ViewHolder>(diffCallback) {

    val items: ArrayList<T> = ArrayList()

    var singleSelection: Boolean = false

    var selectable: Boolean = false

    private fun isSameContent(oldItem: T, newItem: T) = diffCallback.areContentsTheSame(oldItem, newItem)

    fun toggleAll() {
        // Iterate over a copy, toggling removes items from the selection
        items.toList().forEach {
            toggleItem(it)
        }
    }

    /**
     * Gives the first position whose loaded item matches; unloaded positions count as no match,
     * and no match at all gives -1.
     */
    private fun indexOfItem(item: T) = (0 until itemCount).firstOrNull { getItem(it)?.let { oldItem -> isSameContent(oldItem, item) } ?: false } ?: -1

    private fun containsItem(item: T?): Boolean {
        return item?.let {
            items.find { isSameContent(it, item) }
        } != null
    }

    fun toggleItem(item: T) {
        val contains = containsItem(item)
        val itemIndex = indexOfItem(item)
        if (contains) {
            items.removeAll { isSameContent(it, item) }
            notifyItemChanged(itemIndex, SelectionPayload())
        } else {
            if (singleSelection) {
                items.lastOrNull()?.let {
                    val oldIndex = indexOfItem(it)
                    items.clear()
                    notifyItemChanged(oldIndex, SelectionPayload())
                }
            }

            // Stores the adapter's own item at that position; if getItem throws, as with index -1,
            // or returns null, the passed item is stored instead.
            items.add((try { getItem(itemIndex) } catch (ex: Exception) { item }) ?: item)
            notifyItemChanged(itemIndex, SelectionPayload())
        }
    }

    protected open fun setItemSelected(holder: RecyclerView.ViewHolder, position: Int, checked: Boolean) {
        holder.itemView.isSelected = checked
    }

    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        onBindViewHolder(holder, position, mutableListOf())
    }

    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (singleSelection || selectable) {
            val isChecked = payloads.find { it is SelectionPayload } != null
            if (isChecked || payloads.isEmpty()) {
                setItemSelected(holder, position, containsItem(getItem(position)))
            }

            // A lone SelectionPayload stops here. With other payloads, or an empty list from the
            // two-argument overload, onBindItem still runs.
            if (isChecked && payloads.size <= 1)
                return
        }

        onBindItem(holder, position, payloads)
    }

    abstract fun onBindItem(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>)

    data class SelectionPayload(val extra: Bundle? = null)

    open class UidDiffCallback<T : UidItem> : DiffUtil.ItemCallback<T>() {

        override fun areItemsTheSame(oldItem: T, newItem: T) = oldItem.uid == newItem.uid

        // Contents compare by uid alone, so two objects with equal uid count as one selection
        // entry.
        override fun areContentsTheSame(oldItem: T, newItem: T) = oldItem.uid == newItem.uid

    }

}
