/*
 * Shows chats in a RecyclerView, merging each new snapshot into the current list, sorting newest
 * first and applying the change through DiffUtil. Item identity is Chat equality, which
 * submitList, updateItem and ChatDiffCallback all rely on. Rows render bold until ChatPrefs
 * reports the chat as read.
 */
package unnamed

import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.Chat

class ChatListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = arrayListOf<Chat>()
    private var itemClickListener: SelectionListener<Chat>? = null

    private var handler: Handler? = Handler(Looper.getMainLooper())

    fun getItem(position: Int): Chat {
        return items[position]
    }

    fun getListener(): SelectionListener<Chat>? {
        return itemClickListener
    }

    fun setListener(listener: SelectionListener<Chat>?) {
        itemClickListener = listener
    }

    /**
     * Old items absent from new are kept, and old items present in new are replaced by the new
     * copy unless it is deleted. New undeleted items not yet present are then appended. Example:
     * old [A, B] and new [B deleted, C] give [A, C].
     */
    fun submitList(new: List<Chat>?) {
        val oldFiltered = mutableListOf<Chat>()
        // make sure to keep deleted items deleted
        items.forEach { old ->
            val current = new?.find { it == old }
            if (current == null) {
                oldFiltered.add(old)
            } else if (!current.isDeleted) {
                oldFiltered.add(current)
            }
        }
        // and add new items
        new?.forEach {
            if (!it.isDeleted && it !in oldFiltered) {
                oldFiltered.add(it)
            }
        }
        if (oldFiltered.size > 1) {
            oldFiltered.sortWith(ChatTimeComparator())
        }

        // The diff compares items before the swap, and dispatch comes after it so the adapter
        // already reports the new list when RecyclerView queries it.
        val diffResult = DiffUtil.calculateDiff(ChatDiffCallback(items, oldFiltered))
        val oldSize = items.size
        items.clear()
        items.addAll(oldFiltered)
        diffResult.dispatchUpdatesTo(this)
        // list was empty and is still empty: refresh anyway
        if (oldSize == 0 && oldSize == items.size) {
            notifyDataSetChanged()
        }
    }

    fun updateItem(chat: Chat) {
        // indexOf uses Chat equality, so the incoming chat replaces the equal stored one; unknown
        // chats are ignored.
        val i = items.indexOf(chat)
        if (i >= 0) {
            items[i] = chat
            notifyItemChanged(i)
        }
    }

    /**
     * Clears pending handler callbacks, then nulls the handler so that later calls do nothing.
     */
    fun release() {
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    // newest chats first
    private class ChatTimeComparator : Comparator<Chat> {
        override fun compare(o1: Chat, o2: Chat): Int {
            // Arguments are swapped for descending order: with times 5 and 9, compareValues(9, 5)
            // > 0 puts the chat at 9 first.
            return compareValues(o2.lastUpdatedAt, o1.lastUpdatedAt)
        }
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ChatViewHolder(
            ChatItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    )

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ChatViewHolder) {
            val item = getItem(position)
            holder.bind(position, item)
            // The listener is read at click time, so a later setListener also affects rows that
            // are already bound.
            holder.binding.root.setOnClickListener { itemClickListener?.onItemClick(it, item) }
        }
    }

    inner class ChatViewHolder(binding: ChatItemBinding) : BaseViewHolder<Chat, ChatItemBinding>(binding) {
        override fun bind(position: Int, item: Chat) {
            bindPayloads(position, item, emptyList())
        }

        override fun bindPayloads(position: Int, item: Chat, payloads: List<Any>) {

            // Read means the stored last-seen time is at or after lastUpdatedAt.
            if (ChatPrefs.isChatRead(item)) {
                binding.tvCaption.typeface = Typeface.DEFAULT
                binding.tvDescription.typeface = Typeface.DEFAULT
            } else {
                binding.tvCaption.typeface = Typeface.DEFAULT_BOLD
                binding.tvDescription.typeface = Typeface.DEFAULT_BOLD
            }
            binding.tvCaption.text = item.title
            binding.tvDescription.text = item.lastMessage
            binding.ivAvatar.setOnline(item.isOnline)

            // the diff payload only refreshes texts and online state, not the avatar
            val isRebindAll = payloads.firstOrNull() == 1.toByte()
            if (isRebindAll) return

            binding.ivAvatar.setOnClickListener {
                // Avatar clicks on chats without relatedUid act like row clicks; the others go to
                // onSelected.
                if (item.relatedUid.isNullOrEmpty()) {
                    getListener()?.onItemClick(it, item)
                } else {
                    getListener()?.onSelected(item)
                }
            }

            ImageLoader.loadImage(binding.root.context,
                    imageView = binding.ivAvatar,
                    url = item.icon,
                    isCircle = true,
                    placeholderResId = R.drawable.ic_default_avatar,
            )
        }
    }
}
