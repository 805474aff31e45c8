package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.User

/**
 * The row of featured users of the discover tab: a tap on a user goes to itemClickListener, a tap
 * on the follow icon to userClickListener (with the icon's view). Listeners are read when rows
 * are made.
 */
class FeaturedUsersAdapter : ListAdapter<User, RecyclerView.ViewHolder>(SelectableListAdapter.UidDiffCallback<User>()) {

    var itemClickListener: ItemClickListener<Any>? = null
    var userClickListener: ItemClickListener<User>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = LayoutListItemUserBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return UserViewHolder(binding).apply {
            actionIconResId = R.drawable.btn_follow_mentions
            itemClickListener?.let { listener -> onItemClickListener = ChatItemListener { view, user -> listener.onItemClick(view, user) } }
            onActionClickListener = userClickListener
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? UserViewHolder)?.bind(position, getItem(position))
    }
}
