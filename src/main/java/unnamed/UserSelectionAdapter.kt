/*
 * Adapter showing User rows with at most one selected; each new holder gets battle display, a
 * checkbox action icon, a gold selected background and both listeners, and selection is mirrored
 * onto the row's root view.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.User

class UserSelectionAdapter : SelectableListAdapter<User>() {

    /**
     * Read only in onCreateViewHolder, so holders created before assignment keep the old value.
     */
    var clickListener: ChatItemListener<User>? = null
    var selectListener: ChatItemListener<User>? = null

    init {
        singleSelection = true
    }

    override fun setItemSelected(holder: RecyclerView.ViewHolder, position: Int, selected: Boolean) {
        // Other holder types are skipped and keep their current selected state.
        if (holder !is UserViewHolder) {
            return
        }
        holder.binding.root.isSelected = selected
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = LayoutListItemUserBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return UserViewHolder(binding).apply {
            showBattles = true
            actionIconResId = R.drawable.checkbox_battle_opponent
            setBackgroundResId(R.drawable.bg_normal_transparent_selected_gold_light)
            // Whole-item clicks go to selectListener, avatar clicks to clickListener.
            onItemClickListener = selectListener
            onAvatarClickListener = clickListener
        }
    }

    /**
     * Binds only when the holder is a UserViewHolder and getItem yields a non-null User.
     */
    override fun onBindItem(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        (holder as? UserViewHolder)?.let { getItem(position)?.let { chat -> it.bind(position, chat) } }
    }
}
