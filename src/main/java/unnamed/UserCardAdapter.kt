package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.v2.model.User

/**
 * Users as list rows (the top battlers of the discover tab, with their battles); a tap on a row
 * goes to itemClickListener, which is read when rows are made.
 */
class UserCardAdapter : ListAdapter<User, RecyclerView.ViewHolder>(SelectableListAdapter.UidDiffCallback<User>()) {

    var itemClickListener: ItemClickListener<User>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = LayoutListItemUserBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return UserViewHolder(binding).apply {
            showBattles = true
            onItemClickListener = itemClickListener
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? UserViewHolder)?.bind(position, getItem(position))
    }
}
