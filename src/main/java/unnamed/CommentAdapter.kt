/*
 * Feeds a RecyclerView with chat comments, where null entries in the backing list stand for
 * load-more rows. Callers change the list through the append, prepend, replace and load-more
 * methods, and each of these sends the matching fine-grained notification. The view holders then
 * render either a full message or a partial update chosen by a byte payload. Byte 2 refreshes only
 * the like state, with a pulse. Byte 1 refreshes likes and the time-since text. No payload rebinds
 * everything. Listeners and display flags are read at bind time, so a change reaches a row only
 * when that row is rebound.
 */
package unnamed

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.ImageSection
import com.zenratra.battleme.v2.model.Message

class CommentAdapter @JvmOverloads constructor (private val compact: Boolean = false,
                                                private val highlighted: Boolean = false) : RecyclerView.Adapter<SelectableViewHolder<*, *>>() {

    /**
     * Null elements are load-more placeholders and every other element is a message row, so list
     * indexes equal adapter positions.
     */
    private val items = arrayListOf<Message?>()

    var isShowHeader: Boolean = false
        set(value) {
            // Every message row's selected state depends on this flag, so a real change rebinds
            // all rows; setting the same value again does nothing.
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    /**
     * Read only during a full bind; changing it sends no notification, so rows on screen keep the
     * old state until rebound.
     */
    var showLikes: Boolean = true

    var commentListener: SelectionListener<Message>? = null

    private var linkListener: ClickableLinkMovement.LinkClickListener? = null

    private var likeListener: ChatItemListener<Message>? = null

    private var repliesListener: ChatItemListener<Message>? = null

    fun setLinkListener(listener: ClickableLinkMovement.LinkClickListener?) {
        linkListener = listener
    }

    fun setLikeListener(listener: ChatItemListener<Message>?) {
        likeListener = listener
    }

    fun setRepliesListener(listener: ChatItemListener<Message>?) {
        repliesListener = listener
    }

    override fun getItemCount() = items.size

    // 0 - load more item (null), 1 - message
    override fun getItemViewType(position: Int) = if (items[position] == null) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectableViewHolder<*, *> {
        val layoutInflater = LayoutInflater.from(parent.context)

        when (viewType) {
            1 -> {
                return MessageViewHolder(ChatMessageItemBinding.inflate(layoutInflater, parent, false))
            }
            0 -> {
                return LoadMoreViewHolder(ItemLoadMoreBinding.inflate(layoutInflater, parent, false))
            }
            else -> {
                throw IllegalArgumentException("Unknown view type: $viewType")
            }
        }
    }

    /**
     * An empty payload list makes the holder do a full bind.
     */
    override fun onBindViewHolder(holder: SelectableViewHolder<*, *>, position: Int) = onBindViewHolder(holder, position, mutableListOf())

    override fun onBindViewHolder(holder: SelectableViewHolder<*, *>, position: Int, payloads: MutableList<Any>) {
        // Placeholder rows have nothing to bind, so LoadMoreViewHolder.bind is never reached from
        // here.
        val message = items[position] ?: return
        (holder as? MessageViewHolder)?.bindPayloads(position, message, payloads)
    }

    fun clearMessages() {
        with(items) {
            // The count must be read before clear(), since itemCount reads the live list size.
            val count = itemCount
            clear()
            notifyItemRangeRemoved(0, count)
        }
    }

    fun appendMessages(newItems: List<Message?>) {
        val messagesCount = itemCount
        items.addAll(newItems)
        // New rows start at the old size; for example, 5 rows plus 3 new ones is an insert of 3
        // items at position 5.
        notifyItemRangeInserted(messagesCount, newItems.size)
    }

    fun prependMessages(newItems: List<Message?>, isReversed: Boolean = true) {
        // By default the batch is reversed first, so [a, b, c] lands at the top as [c, b, a].
        items.addAll(0, if (isReversed) newItems.reversed() else newItems)
        notifyItemRangeInserted(0, newItems.size)
    }

    fun replaceMessages(newItems: List<Message>) {
        val messagesCount = itemCount
        clearMessages()
        // Passing false keeps the given order, unlike the default prepend.
        prependMessages(newItems, false)
        // With nothing before and nothing after, both range notifications carry zero items, so a
        // full data-set change is sent instead.
        if (messagesCount == 0 && items.isEmpty()) notifyDataSetChanged()
    }

    fun addLoadMoreItem(isTop: Boolean) {
        if (isTop) {
            items.add(0, null)
            notifyItemInserted(0)
        } else {
            items.add(null)
            notifyItemInserted(items.lastIndex)
        }
    }

    fun removeLoadMoreItem() {
        // Only the first placeholder is removed, so after adding one at the top and one at the
        // bottom a second call is needed for the other.
        val index = items.indexOf(null)
        if (index >= 0) {
            items.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /**
     * Scans from the top past placeholders; returns null when the list is empty or holds only
     * placeholders.
     */
    fun getFirstMessage(): Message? {
        items.forEach {
            if (it != null) return it
        }
        return null
    }

    fun getLastMessage(): Message? {
        // Same scan as getFirstMessage but from the bottom up.
        for (i in items.lastIndex downTo 0) {
            val message = items[i]
            if (message != null) return message
        }
        return null
    }

    fun removeMessage(message: Message): Boolean {
        // The lookup uses Message equality and finds only the first match; false means nothing was
        // removed and no notification was sent.
        val index = items.indexOf(message)
        if (index >= 0) {
            items.removeAt(index)
            notifyItemRemoved(index)
            return true
        }
        return false
    }

    fun updateMessage(message: Message, payload: Any? = null): Boolean {
        val index = items.indexOf(message)
        if (index >= 0) {
            // The list itself is untouched; the row is rebound from the same object, and the
            // payload picks a partial or a full bind.
            notifyItemChanged(index, payload)
            return true
        }
        return false
    }

    /**
     * Returns null for a placeholder row and throws for a position outside the list.
     */
    fun getMessageAt(position: Int) = items[position]

    fun refreshLikes(message: Message) {
        // Payload 2 makes bindPayloads redraw only the like icon and count, pulsing the icon if it
        // has just become voted.
        updateMessage(message, 2.toByte())
    }

    /**
     * Newer messages are about to go on top: the rows on screen get their time-since text renewed.
     */
    fun prepareForNewMessages() = refreshVisibleItems()

    fun refreshVisibleItems() {
        // Sends payload 1, the likes-plus-time-since update, to at most the first ten positions;
        // with 4 items only positions 0 to 3 change, and placeholders among them return early.
        notifyItemRangeChanged(0, minOf(items.size, 10), 1.toByte())
    }

    inner class MessageViewHolder(binding: ChatMessageItemBinding) : SelectableViewHolder<Message, ChatMessageItemBinding>(binding) {
        init {
            // Highlight styling is applied once, when the holder is created, and not on each bind;
            // the flag is fixed for the adapter's lifetime.
            if (highlighted) {
                binding.tvUsername.setTypeface(null, Typeface.BOLD)
                binding.tvCommentBody.setTextColor(UiUtils.getColor(R.color.white))
                binding.tvVotes.setTextColor(UiUtils.getColor(R.color.gray_dark))
                binding.viewDivider.background = null
            }
        }

        override fun bind(position: Int, item: Message) {
            bindPayloads(position, item, emptyList())
        }

        override fun bindPayloads(position: Int, item: Message, payloads: List<Any>) {
            // Detect if animation is needed
            var animNeeded = false
            var headerUpdateNeeded = false
            for (payload in payloads) {
                // Several payloads may arrive merged, and each flag is set if its byte appears at
                // least once.
                if (payload == 2.toByte()) animNeeded = true
                else if (payload == 1.toByte()) headerUpdateNeeded = true
            }

            // Likes
            val alreadyVoted = binding.ivLike.isSelected
            // alreadyVoted was read from the view just before this overwrite, so the pulse below
            // fires only on a change from not voted to voted, not on every rebind.
            binding.ivLike.isSelected = item.isVoted
            if (animNeeded && !alreadyVoted && item.isVoted) {
                ImageExpandHelper.pulse(binding.ivLike)
            }
            binding.tvVotes.text = TextUtils2.getQuantityStringFormatted(R.plurals.comment_likes_template, item.voteCount, item.voteCount)
            // INVISIBLE rather than GONE keeps the count's space in the layout when there are no
            // votes.
            binding.tvVotes.visibility = if (item.voteCount > 0) View.VISIBLE else View.INVISIBLE

            // Payload 2 alone stops here; if byte 1 came too, the time-since text is also renewed.
            if (animNeeded && !headerUpdateNeeded) return // No need to update header part

            // Time since
            binding.tvTimeSince.text = TextUtils2.formatTimeAgo(item.createdAt)

            // Payload 1 stops after the time-since text; only a bind without either byte goes on
            // to rebuild the rest.
            if (headerUpdateNeeded) return // No need to update body part

            // Header
            binding.tvUsername.text = item.user.displayName ?: "User stub"
            binding.tvUsername.setOnClickListener {
                commentListener?.onSelected(item)
            }
            binding.tvCommentBody.setText(TextUtils2.linkifyHashtagsAndMentions(item.text), TextView.BufferType.SPANNABLE)
            if (linkListener != null) {
                // A new movement method is built on each bind so that its tap callback captures
                // this row's current item.
                val linkMovement = ClickableLinkMovement(linkListener!!)
                linkMovement.linkTapCallback = object : ClickableLinkMovement.LinkTapCallback {
                    override fun onLinkTap(view: View) {
                        commentListener?.onItemClick(view, item)
                    }
                }
                binding.tvCommentBody.movementMethod = linkMovement
            }

            binding.ivLike.setOnClickListener { likeListener?.onItemClick(it, item) }
            // Tapping the vote count goes to the replies listener, not the like listener.
            binding.tvVotes.setOnClickListener { repliesListener?.onItemClick(it, item) }

            // Avatar
            binding.ivLike.isVisible = showLikes
            binding.ivAvatar.isVisible = true
            ImageLoader.loadUserAvatar(binding.root.context, binding.ivAvatar, item.user, ImageSection.ICON, circular = true)
            binding.ivAvatar.setOnline(item.user.isOnline)
            // Avatar and whole-row taps are wired only when a comment listener exists at bind
            // time.
            if (commentListener != null) {
                binding.ivAvatar.setOnClickListener { commentListener?.onSelected(item) }
                binding.root.setOnClickListener { commentListener?.onItemClick(it, item) }
            }

            // Selection
            selected = ChatPrefs.isSwipeAnyEnabled() || UserSession.isCurrentUser(item.user) || isShowHeader

            // Compact template
            if (compact) {
                // compact is fixed per adapter, so every message row gets the same rounded
                // backgrounds.
                binding.tvUsername.setBackgroundResource(R.drawable.bg_brown_solid_rounded)
                binding.tvTimeSince.setBackgroundResource(R.drawable.bg_brown_solid_rounded)
                binding.tvCommentBody.setBackgroundResource(R.drawable.bg_white_solid_rounded)
            }
        }
    }

    inner class LoadMoreViewHolder(binding: ItemLoadMoreBinding) : SelectableViewHolder<Any, ItemLoadMoreBinding>(binding) {
        /**
         * Placeholder rows show only their inflated layout; onBindViewHolder returns before
         * reaching this.
         */
        override fun bind(position: Int, item: Any) {

        }
    }
}
