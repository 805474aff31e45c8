package unnamed

import androidx.recyclerview.widget.DiffUtil
import com.zenratra.battleme.v2.model.profile.Achievement

/**
 * Diff of two achievement lists: matched by id, unchanged while type, title, subtitle and image
 * are the same.
 */
class AchievementDiffCallback(private val oldItems: List<Achievement>, private val newItems: List<Achievement>) : DiffUtil.Callback() {

    override fun getOldListSize() = oldItems.size

    override fun getNewListSize() = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldItems[oldItemPosition].mId == newItems[newItemPosition].mId

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldItems[oldItemPosition]
        val new = newItems[newItemPosition]
        return old.mType == new.mType && old.mTitle == new.mTitle && old.mSubtitle == new.mSubtitle && old.mImageUrl == new.mImageUrl
    }
}
