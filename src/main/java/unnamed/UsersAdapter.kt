package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.v2.model.User

/**
 * The users that can be picked as judges, page by page, several at a time: a tap on a row goes to
 * the judge listener, a tap on the avatar to the profile listener; items holds those selected.
 * The listeners must be set before the list shows, as rows take them when made.
 */
class UsersAdapter : SelectableListAdapter<User>() {

    private var judgeClickListener: ChatItemListener<User>? = null
    private var profileClickListener: ChatItemListener<User>? = null

    init {
        selectable = true
    }

    fun setOnJudgeClickListener(listener: ChatItemListener<User>?) {
        judgeClickListener = listener
    }

    fun setOnProfileClickListener(listener: ChatItemListener<User>?) {
        profileClickListener = listener
    }

    /** Shows the page list of a search. */
    fun setState(users: PagedList<User>?) = submitList(users)

    /** Selects the user, or unselects one already selected. */
    fun select(user: User) = toggleItem(user)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = LayoutListItemUserBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return UserViewHolder(binding).apply {
            onItemClickListener = judgeClickListener
            onAvatarClickListener = profileClickListener
        }
    }

    override fun onBindItem(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        (holder as? UserViewHolder)?.let { viewHolder -> getItem(position)?.let { viewHolder.bind(position, it) } }
    }
}
