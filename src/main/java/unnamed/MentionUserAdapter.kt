/*
 * Lists users offered as @mention candidates: setItems replaces the whole list, clearItems empties
 * it, and each row shows the user's avatar, display name and username. A tap on a row hands its
 * view and user to listener.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.v2.model.ImageSection
import com.zenratra.battleme.v2.model.User

class MentionUserAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: ChatItemListener<User>? = null

    private val items = ArrayList<User>()

    fun clearItems() {
        // The size is taken before clearing so the removal notice covers every old row; with an
        // empty list the range is 0.
        val oldSize = items.size
        items.clear()
        notifyItemRangeRemoved(0, oldSize)
    }

    /**
     * A null list empties the adapter just like an empty one.
     */
    fun setItems(items: List<User>?) {
        this.items.clear()
        if (items != null) {
            this.items.addAll(items)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UserViewHolder) holder.bind(position, items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = LayoutListItemMentionCandidateBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return UserViewHolder(binding)
    }

    inner class UserViewHolder(binding: LayoutListItemMentionCandidateBinding) : BaseViewHolder<User, LayoutListItemMentionCandidateBinding>(binding) {
        override fun bind(position: Int, user: User) {
            ImageLoader.loadUserAvatar(context, binding.ivAvatar, user, ImageSection.ICON, true)

            binding.tvDisplayName.text = user.displayName
            binding.tvUsername.text = user.userName

            // listener is read at tap time, so one set after binding still hears the click.
            binding.root.setOnClickListener { listener?.onItemClick(it, user) }
        }
    }

}
