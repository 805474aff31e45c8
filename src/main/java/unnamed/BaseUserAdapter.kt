package unnamed

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter over a plain list of items. Binding goes through bindWithPayloads, which
 * a subclass extends: the base handles only selection payloads and otherwise reports false, so the
 * subclass binds the whole row.
 *
 * When selection is enabled, one row at a time is selected (selectPosition, which also scrolls the
 * list to it, and clearSelection): the rows are redrawn with a Bundle payload, which bindHolder
 * hands to updateHolderState without a full bind.
 */
abstract class BaseUserAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items: MutableList<T> = ArrayList()

    private var selectionEnabled = false
    private var recyclerView: RecyclerView? = null

    /** The selected adapter position, or RecyclerView.NO_POSITION. */
    var selectedPosition = RecyclerView.NO_POSITION
        private set

    open val itemsCount: Int
        get() = items.size

    override fun getItemCount() = items.size

    /** The item at the position, or null outside the list. */
    open fun getItem(position: Int): T? = items.getOrNull(position)

    /** Replaces the list, or adds to its end when append is true. */
    fun setItems(newItems: List<T>, append: Boolean = false) {
        if (append) {
            val start = items.size
            items.addAll(newItems)
            notifyItemRangeInserted(start, newItems.size)
        } else {
            items.clear()
            items.addAll(newItems)
            notifyDataSetChanged()
        }
    }

    fun setSelectionEnabled(enabled: Boolean) {
        selectionEnabled = enabled
    }

    fun isSelectionEnabled() = selectionEnabled

    /** Selects the row at the position and scrolls to it; the row selected before is redrawn unselected. */
    fun selectPosition(position: Int, withAnimation: Boolean) {
        val oldPosition = selectedPosition
        selectedPosition = position
        if (oldPosition != RecyclerView.NO_POSITION && oldPosition != position) {
            notifyItemChanged(oldPosition, Bundle())
        }
        notifyItemChanged(position, Bundle())
        if (withAnimation) recyclerView?.smoothScrollToPosition(position) else recyclerView?.scrollToPosition(position)
    }

    fun clearSelection() {
        val oldPosition = selectedPosition
        selectedPosition = RecyclerView.NO_POSITION
        if (oldPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(oldPosition, Bundle())
        }
    }

    /** Redraws the state of the item's row (the first equal item), as a selection change does. */
    open fun updateItem(item: T, withAnimation: Boolean) {
        val position = (0 until itemCount).firstOrNull { getItem(it) == item } ?: return
        notifyItemChanged(position, Bundle())
    }

    /**
     * Draws the row's selection state when selection is enabled. True when the payloads asked for
     * that alone (a selection Bundle), so the caller skips the full bind.
     */
    open fun bindHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>): Boolean {
        val bundle = payloads.firstOrNull { it is Bundle } as Bundle?
        if (selectionEnabled) {
            updateHolderState(position, position == selectedPosition, holder, bundle)
        }
        return bundle != null
    }

    open fun updateHolderState(position: Int, selected: Boolean, holder: RecyclerView.ViewHolder?, bundle: Bundle?) {
        holder?.itemView?.isSelected = selected
    }

    /** Whether the row's item is the one playing now. */
    open fun isItemCurrent(position: Int): Boolean = false

    /** Drops the item from the list, when it is there. */
    fun removeItem(item: T) {
        val position = items.indexOf(item)
        if (position >= 0) {
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /** True when the payloads updated the row; false leaves the full bind to the caller. */
    open fun bindWithPayloads(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>): Boolean =
        bindHolder(holder, position, payloads)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindWithPayloads(holder, position, emptyList())
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        bindWithPayloads(holder, position, payloads)
    }
}
