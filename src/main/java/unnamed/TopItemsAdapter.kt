/*
 * Paged RecyclerView adapter for one TopSection: a header row comes first, then the paged items
 * held by an AsyncPagedListDiffer, then an optional trailing load-more row. The differ reports
 * item-relative positions, so its update callback adds headerCount before notifying the adapter,
 * and getItem subtracts it again. In BATTLE and BEAT sections selection is turned on, and
 * PlaybackManager state decides which selected row shows its playback controls. Expanded rows are
 * tracked by adapter position in selectedPositions.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.AsyncPagedListDiffer
import androidx.paging.PagedList
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Beat
import com.zenratra.battleme.v2.model.top.TopItem
import com.zenratra.battleme.v2.model.top.TopSection
import java.util.Date
import java.util.HashSet

class TopItemsAdapter(
    private val section: TopSection,
    diffCallback: DiffUtil.ItemCallback<TopItem<*>> = TopItemDiffCallback()
) : BaseUserAdapter<TopItem<*>>() {

    /**
     * Copied onto each item holder during a full bind, so a change reaches only rows bound after
     * it.
     */
    var onPlayListener: SelectionListener<TopItem<*>>? = null
    var onShareListener: ChatItemListener<TopItem<*>>? = null
    var onItemClickListener: ChatItemListener<TopItem<*>>? = null

    init {
        // Other sections keep selection off, and isItemCurrent returns false for them.
        if (section == TopSection.BATTLE || section == TopSection.BEAT) {
            setSelectionEnabled(true)
        }
    }

    /**
     * Fixed at 1 here, but every conversion between adapter and differ positions goes through this
     * field.
     */
    private var headerCount = 1
    private var lastUpdated: Long = 0L
    /**
     * When true, one extra row is counted after the last item.
     */
    private var hasLoadMore: Boolean = false

    /**
     * Holds adapter positions, header offset included, of rows the user has expanded.
     */
    private val selectedPositions = HashSet<Int>()

    // 列表更新的位置需偏移表头数量
    private val asyncListDiffer = AsyncPagedListDiffer(
        object : ListUpdateCallback {
            private val adapterCallback = AdapterListUpdateCallback(this@TopItemsAdapter)
            override fun onChanged(position: Int, count: Int, payload: Any?) {
                // Example: a change the differ reports at index 0 is sent to the adapter as
                // position 1, because the header occupies position 0.
                adapterCallback.onChanged(position + headerCount, count, payload)
            }

            override fun onMoved(fromPosition: Int, toPosition: Int) {
                adapterCallback.onMoved(fromPosition + headerCount, toPosition + headerCount)
            }

            override fun onInserted(position: Int, count: Int) {
                adapterCallback.onInserted(position + headerCount, count)
            }

            override fun onRemoved(position: Int, count: Int) {
                adapterCallback.onRemoved(position + headerCount, count)
            }
        },
        AsyncDifferConfig.Builder(diffCallback).build(),
    )

    fun setLastUpdated(value: Long) {
        if (lastUpdated == value) return
        lastUpdated = value
        // Only the header rows are rebound, since they are what display lastUpdated.
        notifyItemRangeChanged(0, headerCount)
    }

    /**
     * Example: 20 loaded items, 1 header and a visible load-more row give 22.
     */
    override fun getItemCount(): Int = asyncListDiffer.itemCount + headerCount + (if (hasLoadMore) 1 else 0)

    // 0: 加载更多, 1: 表头, 2: 列表项
    override fun getItemViewType(position: Int): Int {
        // The header check runs first, then the load-more check on the last index; every other
        // position is an item. With 20 items and load-more on, position 21 returns 0.
        if (headerCount > 0 && position in 0 until headerCount) {
            return 1
        }
        if (hasLoadMore && position == getItemCount() - 1) {
            return 0
        }

        return 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // These view type numbers must stay in step with getItemViewType.
            0 -> LoadMoreViewHolder(ItemLoadMoreBinding.inflate(inflater, parent, false))
            1 -> TopHeaderViewHolder(section, TopHeaderBinding.inflate(inflater, parent, false))
            2 -> TopItemViewHolder(section, TopOneRowBinding.inflate(inflater, parent, false))
            else -> throw IllegalArgumentException("Unknown viewType: $viewType")
        }
    }

    override fun bindHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>): Boolean {
        if (holder is TopItemViewHolder) {
            // A full bind runs only when the base class returns false.
            if (!super.bindHolder(holder, position, payloads)) {
                // A null item makes bindHolder return false and leaves the holder unbound.
                holder.bind(position, getItem(position) ?: return false)
                holder.setExpanded(position in selectedPositions)
                // The listener captures the position from this bind and records or removes it
                // before animating the row.
                holder.expandListener = { expanded ->
                    if (expanded) {
                        selectedPositions += position
                    } else {
                        selectedPositions -= position
                    }
                    holder.setExpanded(expanded, true)
                }
                holder.rowListener = onPlayListener
                holder.secondaryListener = onShareListener
                holder.tertiaryListener = onItemClickListener
            }
            // An item holder is reported as handled even when the base class did the binding.
            return true
        }
        if (holder is TopHeaderViewHolder) {
            // The header ignores payloads and always rebinds from the current lastUpdated.
            holder.bindLastUpdated(position, lastUpdated)
            return true
        }

        return false
    }

    override fun updateHolderState(position: Int, selected: Boolean, holder: RecyclerView.ViewHolder?, bundle: Bundle?) {
        if (holder is TopItemViewHolder) {
            super.updateHolderState(position, selected, holder, bundle)
            // The player container shows only on the row that is both selected and the current
            // playback item.
            val isPlaybackVisible = selected && isItemCurrent(position)

            holder.binding.containerPlayback.visibility = if (isPlaybackVisible) View.VISIBLE else View.GONE
            holder.binding.progressPlayback.visibility = if (PlaybackManager.isInit) View.VISIBLE else View.GONE
            holder.binding.ivPlayPause.isSelected = PlaybackManager.isPlaying
        }
    }

    override fun isItemCurrent(position: Int): Boolean {
        return when (section) {
            // A null item or one that is not a Battle passes null to isCurrent.
            TopSection.BATTLE -> PlaybackManager.isCurrent(battle = getItem(position)?.item as? Battle)
            TopSection.BEAT -> PlaybackManager.isCurrent(beat = getItem(position)?.item as? Beat)
            else -> false
        }
    }

    override fun getItem(position: Int): TopItem<*>? = try {
        // Turns the adapter position into a differ index; the header gives -1, and any exception,
        // such as an out-of-range index, yields null.
        asyncListDiffer.getItem(position - headerCount)
    } catch (e: Exception) {
        null
    }

    fun submitList(list: PagedList<TopItem<*>>?) {
        asyncListDiffer.submitList(list)
    }

    fun setLoadMoreVisible(visible: Boolean) {
        if (hasLoadMore == visible) return
        hasLoadMore = visible
        if (hasLoadMore) {
            // The flag is already set, so the last index is the new row. Example: 20 items go from
            // a count of 21 to 22, and row 21 is inserted.
            notifyItemInserted(getItemCount() - 1)
        } else {
            // Once the flag is cleared, the count equals the removed row's old index. Example: the
            // count goes from 22 to 21, and row 21 is removed.
            notifyItemRemoved(getItemCount())
        }
    }

    /** The item's row follows playback: it becomes the selected row, which shows the player. */
    override fun updateItem(item: TopItem<*>, withAnimation: Boolean) {
        item.item?.let { scrollToInnerItem(it, withAnimation) }
    }

    fun scrollToInnerItem(innerItem: Any, withAnimation: Boolean) {
        if (isSelectionEnabled()) {
            // The index is relative to the differ's list and is -1 when there is no list or no
            // match; headerCount is added before selecting.
            val position = asyncListDiffer.currentList?.indexOfFirst { it.item == innerItem } ?: -1

            if (position >= 0) {
                selectPosition(position + headerCount, withAnimation)
            } else {
                clearSelection()
            }
        }
    }

    class TopHeaderViewHolder(
        section: TopSection,
        binding: TopHeaderBinding
    ) : BaseViewHolder<Any?, TopHeaderBinding>(binding) {

        /**
         * Both resource ids come from the section the adapter was built for.
         */
        private val headerTitleResId = section.headerColumnTitleResId
        private val headerScoreResId = section.headerScoreColumnResId

        init {
            binding.tvHeaderTitle.setText(headerTitleResId)
            // A BEAT header shows only the icon in the score column: the text is cleared, the
            // padding is zeroed and the width wraps the content.
            if (section == TopSection.BEAT) {
                binding.containerScoreColumn.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                binding.tvScoreColumn.text = ""
                binding.tvScoreColumn.compoundDrawablePadding = 0
            }
            binding.tvScoreColumn.setCompoundDrawablesWithIntrinsicBounds(0, 0, headerScoreResId, 0)
        }

        override fun bind(position: Int, item: Any?) {
            // The item must be a Number holding the timestamp; anything else, null included,
            // throws.
            bindLastUpdated(position, (item as Number).toLong())
        }

        fun bindLastUpdated(position: Int, lastUpdated: Long) {
            val tvLastUpdated = binding.tvLastUpdated
            // INVISIBLE rather than GONE keeps the layout space when the timestamp is 0 or less;
            // the text is still set.
            tvLastUpdated.visibility = if (lastUpdated > 0L) View.VISIBLE else View.INVISIBLE
            tvLastUpdated.text = TextUtils2.getStringFormatted(R.string.top_last_updated_template, TextUtils2.formatTimeAgo(lastUpdated))

            // One listener is shared by the text and the info icon: it tracks a help event and
            // shows the tooltip anchored at the icon.
            val listener = View.OnClickListener {
                AnalyticsTracker3.trackHelp(lastUpdated = true)
                tooltip.show(R.string.top_tooltip_last_updated, binding.ivInfoLastUpdated)
            }
            binding.tvLastUpdated.setOnClickListener(listener)
            binding.ivInfoLastUpdated.setOnClickListener(listener)
        }

        /**
         * Created on the first click, then reused by this holder.
         */
        private val tooltip by lazy { TooltipHelper(true) }
    }
}
