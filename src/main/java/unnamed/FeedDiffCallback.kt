package unnamed

import androidx.recyclerview.widget.DiffUtil
import com.zenratra.battleme.v2.model.news.Feed

/**
 * Diff of two feed lists: items are matched by uid, and a matched item is updated in place with
 * payload 0, the partial refresh of its info (BaseFeedViewHolder.bindPartial), unless it is the
 * very same object.
 */
class FeedDiffCallback(private val oldFeeds: List<Feed>, private val newFeeds: List<Feed>) : DiffUtil.Callback() {

    override fun getOldListSize() = oldFeeds.size

    override fun getNewListSize() = newFeeds.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldFeeds[oldItemPosition].uid == newFeeds[newItemPosition].uid

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldFeeds[oldItemPosition] === newFeeds[newItemPosition]

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any = 0.toByte()
}
