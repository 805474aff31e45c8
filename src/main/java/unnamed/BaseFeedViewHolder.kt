/*
 * Base holder for feed rows that turns RecyclerView partial-update payloads into targeted widget
 * refreshes instead of full rebinds. The skin and current position are set from outside, and the
 * two helper methods pass them on to the feed widgets. bindPartial reads only the first payload
 * and routes to rebindItem, applyPartialUpdate or applyActionState. The two helpers choose which
 * widget to update by the concrete holder subclass.
 */
package unnamed

import androidx.databinding.ViewDataBinding
import com.zenratra.battleme.R
import com.zenratra.battleme.section.feed.view.FeedFooterView
import com.zenratra.battleme.v2.model.Skin
import com.zenratra.battleme.v2.model.news.Feed
import unnamed.TextUtils2.formatTimeAgo

abstract class BaseFeedViewHolder<BindingType : ViewDataBinding>(binding: BindingType) : BaseViewHolder<Feed, BindingType>(binding) {

    var skin: Skin? = null

    var currentPosition: Int = -1

    /**
     * The id of the profile the list shows, as the adapter passes it on.
     */
    var userId: Int = -1

    // Payload codes: 0 refreshes the feed info, 2 and 1 update the action state on and off
    override fun bindPartial(position: Int, feed: Feed, payloads: MutableList<Any>) {
        // Codes only match Byte payloads, so an Int 0 or any other value falls to the else branch
        // and triggers a full rebind; an empty list does the same.
        when {
            payloads.isEmpty() -> rebindItem(this, position, feed)
            payloads[0] == 0.toByte() -> applyPartialUpdate(this, feed, payloads[0])
            payloads[0] == 2.toByte() -> applyActionState(this, feed, true)
            payloads[0] == 1.toByte() -> applyActionState(this, feed, false)
            else -> rebindItem(this, position, feed)
        }
    }

    private fun rebindItem(holder: BaseViewHolder<in Feed, *>, position: Int, item: Feed) {
        holder.bind(position, item)
    }

    /**
     * Holder types not listed here are left untouched. The feed info refresh for battle and track
     * rows passes the stored skin and currentPosition.
     */
    private fun applyPartialUpdate(holder: BaseFeedViewHolder<*>, item: Feed, payloads: Any?) {
        when (holder) {
            is FeedAdapter.BattleViewHolder -> holder.binding.viewFeedBattle.bindFeed(item, true, true, skin, currentPosition)
            is FeedAdapter.TrackViewHolder -> holder.binding.viewFeedTrack.bindFeed(item, true, true, skin, currentPosition)
            is FeedAdapter.NewsViewHolder -> holder.binding.root.findViewById<FeedFooterView>(R.id.viewFeedFooter).bindFeed(item, true)
            is FeedAdapter.PhotoViewHolder -> {
                holder.binding.viewFeedFooter.bindFeed(item, true)
                holder.binding.viewFeedHeader.bindFeed(item, true)
            }
            is FeedItemViewHolder2 -> {
                val tvTimeSince = holder.binding.tvTimeSince
                tvTimeSince.text = formatTimeAgo(item.ts)
            }
        }
    }

    /**
     * Only battle and track rows react; for other holders an action-state payload changes nothing.
     */
    private fun applyActionState(holder: BaseFeedViewHolder<*>, item: Feed, liked: Boolean) {
        when (holder) {
            is FeedAdapter.BattleViewHolder -> holder.binding.viewFeedBattle.updateFeed(item, liked, currentPosition)
            is FeedAdapter.TrackViewHolder -> holder.binding.viewFeedTrack.updateFeed(item, liked, currentPosition)
        }
    }

}
