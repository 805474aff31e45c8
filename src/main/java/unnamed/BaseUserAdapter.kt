package unnamed

import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter over a plain list of items. Binding goes through bindWithPayloads, which
 * a subclass extends: the base handles no payload and reports false, so the subclass binds the
 * whole row.
 */
abstract class BaseUserAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items: MutableList<T> = ArrayList()

    open val itemsCount: Int
        get() = items.size

    override fun getItemCount() = items.size

    /** The item at the position, or null outside the list. */
    fun getItem(position: Int): T? = items.getOrNull(position)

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

    /** Drops the item from the list, when it is there. */
    fun removeItem(item: T) {
        val position = items.indexOf(item)
        if (position >= 0) {
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /** True when the payloads updated the row; false leaves the full bind to the caller. */
    open fun bindWithPayloads(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>): Boolean = false

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindWithPayloads(holder, position, emptyList())
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        bindWithPayloads(holder, position, payloads)
    }
}
