package unnamed

import android.content.Context
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView row over a data-binding: the binding, its context, and bind(position, item).
 *
 * bind hands the item to bindItem unless overridden. The payload forms (bindPayloads,
 * bindWithPayloads, bindPartial: a partial update of an item already shown) rebind the whole row
 * unless a holder overrides the one its adapter calls.
 */
abstract class BaseViewHolder<T, B : ViewDataBinding>(val binding: B) : RecyclerView.ViewHolder(binding.root) {

    val context: Context
        get() = itemView.context

    open fun bind(position: Int, item: T) = bindItem(position, item)

    open fun bindItem(position: Int, item: T) {}

    open fun bindPayloads(position: Int, item: T, payloads: List<Any>) = bind(position, item)

    open fun bindWithPayloads(position: Int, item: T, payloads: List<*>) = bind(position, item)

    open fun bindPartial(position: Int, item: T, payloads: MutableList<Any>) = bind(position, item)
}
