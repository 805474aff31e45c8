/*
 * Shows a list of Achievement items in a RecyclerView, using one of two row layouts per item.
 * setItems replaces the backing list and reports the changes through DiffUtil, or clears
 * everything when given null. getItemViewType returns 1 for items whose idStringValue starts with
 * "MAKE_" and 0 otherwise, and onCreateViewHolder maps those numbers to the two inner holders.
 * Both holders read the adapter's grayStyle once, when they are created, and read clickListener
 * only when a row is clicked.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.profile.Achievement

internal class AchievementsAdapter : RecyclerView.Adapter<BaseViewHolder<in Achievement, out ViewDataBinding>>() {

    /**
     * Backing list owned by the adapter and changed only in setItems, so each diff compares the
     * previous contents with the new ones.
     */
    private val items = mutableListOf<Achievement>()

    var clickListener: ChatItemListener<Achievement>? = null
    /**
     * Read in each holder's init block, so changing it restyles only holders created afterwards,
     * while existing rows keep their look.
     */
    var grayStyle = false

    override fun onBindViewHolder(holder: BaseViewHolder<in Achievement, out ViewDataBinding>, position: Int) {
        holder.bind(position, items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Achievement, out ViewDataBinding> {
        val inflater = LayoutInflater.from(parent.context)
        // view type 0: regular achievement, 1: "MAKE_" achievement
        return when (viewType) {
            0 -> {
                val binding = LayoutListItemProfileAchievementBinding.inflate(inflater, parent, false)
                AchievementViewHolder(
                    binding
                )
            }
            1 -> {
                val binding = LayoutListItemProfileAchievementMakeBinding.inflate(inflater, parent, false)
                AchievementMakeViewHolder(
                    binding
                )
            }
            else -> throw IllegalArgumentException("unknown view type $viewType")
        }
    }

    fun setItems(items: List<Achievement>?) {
        if (items != null) {
            // The diff is computed against the old contents before they are cleared; computing it
            // after addAll would compare the new list with itself and dispatch no changes.
            val diffResult = DiffUtil.calculateDiff(
                AchievementDiffCallback(
                    this.items,
                    items
                )
            )
            this.items.clear()
            this.items.addAll(items)
            diffResult.dispatchUpdatesTo(this)
        } else {
            // The size is captured before clearing so the notification covers every old row, e.g.
            // 5 items give notifyItemRangeRemoved(0, 5).
            val size = this.items.size
            this.items.clear()
            notifyItemRangeRemoved(0, size)
        }
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        val achievement = items[position]
        // Example: an id of "MAKE_X" gives view type 1, while a null id or "WIN_X" gives 0.
        return if (achievement.idStringValue != null && achievement.idStringValue.startsWith("MAKE_"))
            1
        else
            0
    }

    private inner class AchievementViewHolder(binding: LayoutListItemProfileAchievementBinding) :
        BaseViewHolder<Achievement, LayoutListItemProfileAchievementBinding>(binding) {

        init {
            // Gray style sets the gray rounded background and white text colors; otherwise the
            // layout's own styling is kept.
            if (grayStyle) {
                binding.root.setBackgroundResource(R.drawable.bg_crew_achievement_gray_solid_rounded_rect)
                binding.tvValue.setTextColor(UiUtils.getColor(R.color.white))
                binding.tvTitle.setTextColor(UiUtils.getColor(R.color.white_80))
            }
        }

        override fun bind(position: Int, item: Achievement) {
            with(binding) {
                Picasso.with(ivIcon.context)
                    .load(item.imageUrl)
                    .into(ivIcon)
                tvValue.text = item.title
                tvTitle.text = item.subtitle
                // The listener is looked up at click time rather than at bind time, so a listener
                // assigned after binding still receives clicks, and with none set a click does
                // nothing.
                root.setOnClickListener {
                    clickListener?.onItemClick(it, item)
                }
            }
        }
    }

    private inner class AchievementMakeViewHolder(binding: LayoutListItemProfileAchievementMakeBinding) :
        BaseViewHolder<Achievement, LayoutListItemProfileAchievementMakeBinding>(binding) {

        init {
            if (grayStyle) {
                binding.root.setBackgroundResource(R.drawable.bg_crew_achievement_gray_solid_rounded_rect)
                binding.tvTitle.setTextColor(UiUtils.getColor(R.color.white_80))
            }
        }
        override fun bind(position: Int, item: Achievement) {
            with(binding) {
                Picasso.with(ivIcon.context)
                    .load(item.imageUrl)
                    .into(ivIcon)
                // This layout shows only the title and does not use the subtitle.
                tvTitle.text = item.title
                root.setOnClickListener {
                    clickListener?.onItemClick(it, item)
                }
            }
        }
    }
}
