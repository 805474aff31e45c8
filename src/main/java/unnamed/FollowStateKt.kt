package unnamed

import com.zenratra.battleme.v2.model.User

/**
 * Marks every row of the user followed or not, and redraws those rows.
 */
fun UserListAdapter.updateFollowState(user: User, follow: Boolean) {
    items.forEachIndexed { position, item ->
        if (item.userId == user.userId) {
            item.isFollowed = follow
            notifyItemChanged(position)
        }
    }
}
