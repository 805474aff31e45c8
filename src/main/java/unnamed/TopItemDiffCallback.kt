/*
 * Tells DiffUtil that top items are the same entry when their ids match, and unchanged when rank
 * and score match.
 */
package unnamed

import androidx.recyclerview.widget.DiffUtil
import com.zenratra.battleme.v2.model.top.TopItem

class TopItemDiffCallback<T : TopItem<*>> : DiffUtil.ItemCallback<T>() {

    /**
     * Other fields are ignored here, so a change only in them is not treated as a content change.
     */
    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
        return oldItem.rank == newItem.rank && oldItem.score == newItem.score
    }

    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean {
        return oldItem.id == newItem.id
    }

}
