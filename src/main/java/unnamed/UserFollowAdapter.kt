/*
 * Adapts a user list so that it reads and writes follow state on its items and shows a follow
 * button on each row. A row whose item is missing reports not followed and ignores updates.
 */
package unnamed

import android.view.View

import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.User

open class UserFollowAdapter : UserListAdapter() {

    init {
        enableActions = true
    }

    var showActions = true

    var clickListener: ChatItemListener<User>? = null

    override fun isFollowed(position: Int): Boolean {
        return getItem(position)?.isFollowed ?: false
    }

    override fun setFollowed(position: Int, followed: Boolean) {
        getItem(position)?.isFollowed = followed
    }

    override fun bindUser(binding: ListItemUserBinding, user: User) {
        // The follow action is only shown when no custom action is configured
        if (showActions && onActionClickListener == null && actionIconResId == null) binding.ivAction.apply {
            // The current user gets no follow button; on other rows, clicks go to clickListener,
            // which may be null.
            visibility = if (UserSession.isCurrentUser(user)) View.GONE else View.VISIBLE
            setImageResource(R.drawable.btn_follow_mentions)
            setOnClickListener { clickListener?.onItemClick(it, user) }
        }
    }
}
