/*
 * Recycler adapter for user rows plus at most one trailing load-more row, told apart by identity
 * with a single shared placeholder User. Display options and click listeners set on the adapter
 * are copied into each row holder when it is created, so they must be set before rows are
 * inflated. Follow state sits behind the open isFollowed and setFollowed pair, which this class
 * leaves inert; selectItem, getSelectedItems, binding and updateFollowState all go through it. A
 * row gets a full bind only when the base class reports that its payload binding did not handle
 * it.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

import com.zenratra.battleme.v2.model.User

open class UserListAdapter :
        BaseUserAdapter<User>() {

    /**
     * This field and the display fields below are read only in onCreateViewHolder, so a later
     * change reaches only newly created holders.
     */
    var onItemClickListener: ChatItemListener<User>? = null
    var onAvatarClickListener: ChatItemListener<User>? = null
    var onActionClickListener: ChatItemListener<User>? = null
    var actionIconResId: Int? = null
    var actionSecondIconResId: Int? = null
    var showCrewRole: Boolean = false
    var showCrewMemberTitle: Boolean = false
    var showBattles: Boolean = false
    var backgroundResId: Int? = null
    /** Set by subclasses whose rows carry an action (UserFollowAdapter's follow button). */
    var enableActions = false

    /** Whether the row's user is followed; subclasses that show follow state read it from the item. */
    open fun isFollowed(position: Int): Boolean = false

    /**
     * Does nothing here, so with the base pair selectItem and updateFollowState only redraw, and
     * getSelectedItems is always empty.
     */
    open fun setFollowed(position: Int, followed: Boolean) {}
    /** Set where the rows pick users (SuggestFollowActivity); the action icon shows isFollowed either way. */
    var selectable: Boolean = false

    /** Marks the user's row followed or not and redraws it. */
    fun selectItem(user: User, selected: Boolean) {
        // Matches by userId, not identity, and changes only the first matching row, whereas
        // updateFollowState changes every match.
        val position = items.indexOfFirst { it.userId == user.userId }
        if (position >= 0) {
            setFollowed(position, selected)
            notifyItemChanged(position)
        }
    }

    /**
     * Scans items by position, so subclasses must key follow state by those same positions; the
     * result keeps list order.
     */
    fun getSelectedItems(): List<User> = items.filterIndexed { position, _ -> isFollowed(position) }

    override fun bindWithPayloads(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>): Boolean {
        // A true result means the base class handled the payloads, so the full bind is skipped;
        // the flag is passed back unchanged.
        val isBinded = super.bindWithPayloads(holder, position, payloads)

        if (!isBinded && holder is UserViewHolder) {
            // A null item leaves the row as it is, and load-more holders never reach here because
            // they are not UserViewHolder.
            getItem(position)?.let { item ->
                holder.bind(position, item)

                bindUser(holder.binding, item)
                // A selected action button shows a followed user.
                holder.binding.ivAction.isSelected = isFollowed(position)
            }
        }

        return isBinded
    }

    protected open fun bindUser(binding: LayoutListItemUserBinding, user: User) {
        // Hook for subclasses to customize a bound user row
    }

    fun setLoadMoreVisible(visible: Boolean) {
        // Removing any existing placeholder first keeps at most one load-more row, e.g. [A, B,
        // load] becomes [A, B] and then [A, B, load] again.
        val loadMoreIndex = items.lastIndexOf(loadMoreUser)
        if (visible) {
            if (loadMoreIndex >= 0) {
                items.removeAt(loadMoreIndex)
                notifyItemRemoved(loadMoreIndex)
            }

            // Appended after the removal so the row always ends up last, even when users were
            // added after an earlier call.
            items.add(loadMoreUser)
            notifyItemInserted(items.lastIndex)
        } else {
            if (loadMoreIndex >= 0) {
                items.removeAt(loadMoreIndex)
                notifyItemRemoved(loadMoreIndex)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Identity check: only the shared placeholder object gets the load-more type, even if
        // another User has equal fields.
        val viewType = if (getItem(position) === loadMoreUser) TYPE_LOAD_MORE else TYPE_DATA

        return viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = when (viewType) {
            TYPE_DATA -> {
                val binding = LayoutListItemUserBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                UserViewHolder(binding).apply {
                    this.onItemClickListener = this@UserListAdapter.onItemClickListener
                    this.onAvatarClickListener = this@UserListAdapter.onAvatarClickListener
                    this.onActionClickListener = this@UserListAdapter.onActionClickListener

                    this.actionIconResId = this@UserListAdapter.actionIconResId
                    this.actionSecondIconResId = this@UserListAdapter.actionSecondIconResId
                    this.showCrewRole = this@UserListAdapter.showCrewRole
                    this.showCrewMemberTitle = this@UserListAdapter.showCrewMemberTitle
                    this.showBattles = this@UserListAdapter.showBattles
                    setBackgroundResId(this@UserListAdapter.backgroundResId)
                }
            }
            TYPE_LOAD_MORE -> {
                val binding = ItemLoadMoreBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                LoadMoreViewHolder(binding)
            }
            else -> throw IllegalArgumentException("unknown type $viewType")
        }

        return holder
    }

    /**
     * Its progress view is visible from creation, and bind has no effect, so nothing changes on
     * rebinding.
     */
    inner class LoadMoreViewHolder(binding: ItemLoadMoreBinding) : BaseViewHolder<User, ItemLoadMoreBinding>(binding) {
        init {
            (binding.viewProgressLoadMore).visibility = View.VISIBLE
        }

        override fun bind(position: Int, item: User) {

        }
    }

    companion object {

        /**
         * These two values must stay distinct, because getItemViewType and onCreateViewHolder both
         * switch on them.
         */
        private const val TYPE_LOAD_MORE = 0
        private const val TYPE_DATA = 1

        // Marker item standing for the "load more" row
        private val loadMorePlaceholder = lazy { User(Int.MIN_VALUE) }

        /**
         * Every adapter instance shares this one placeholder, created on first access.
         */
        private val loadMoreUser: User
            get() = loadMorePlaceholder.value
    }
}

/** Shows the new follow state of the user in every row that holds them, before the server answers. */
fun UserListAdapter.updateFollowState(user: User, follow: Boolean) {
    // Walks every row so a user listed several times is updated in each; a null item counts as no
    // match.
    for (position in 0 until itemCount) {
        if (getItem(position)?.userId == user.userId) {
            setFollowed(position, follow)
            notifyItemChanged(position)
        }
    }
}
