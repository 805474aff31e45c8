/*
 * Shows a list of User items, diffed by SelectableListAdapter.UidDiffCallback, with one row type.
 * Each row inflates LayoutListItemJudgeSelectBinding, and JudgeViewHolder shows the user's display
 * name and a circular icon-size avatar. Taps on either the row or the avatar pass that user to
 * listener.onItemClick.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.zenratra.battleme.v2.model.ImageSection
import com.zenratra.battleme.v2.model.User

class JudgeSelectAdapter : ListAdapter<User, BaseViewHolder<in User, LayoutListItemJudgeSelectBinding>>(SelectableListAdapter.UidDiffCallback()) {
    var listener: ChatItemListener<User>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<User, LayoutListItemJudgeSelectBinding> {
        val binding = LayoutListItemJudgeSelectBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return JudgeViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BaseViewHolder<in User, LayoutListItemJudgeSelectBinding>, position: Int) {
        val item = getItem(position)
        holder.bind(position, item)
    }

    inner class JudgeViewHolder(binding: LayoutListItemJudgeSelectBinding) : BaseViewHolder<User, LayoutListItemJudgeSelectBinding>(binding) {
        override fun bind(position: Int, item: User) {
            binding.tvTitle.text = item.displayName
            ImageLoader.loadUserAvatar(context, binding.ivAvatar, item, imageSection = ImageSection.ICON, circular = true)

            // The listener is read at tap time, so it can be set or replaced after binding. While
            // it is null, taps do nothing.
            val clickListener = View.OnClickListener { view -> listener?.onItemClick(view, item) }
            binding.root.setOnClickListener(clickListener)
            binding.ivAvatar.setOnClickListener(clickListener)
        }
    }
}
