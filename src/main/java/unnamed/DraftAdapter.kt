/*
 * Keeps a RecyclerView's list of DraftItem rows and sends the matching change notifications as
 * drafts are removed or loaded. Subclasses supply the view holders, and itemCount is always
 * drafts.size, so every notification is sized from that list.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.v2.model.DraftItem

abstract class DraftAdapter constructor(val multiSelect: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var listener: DraftAdapter.ItemClickListener? = null
    val drafts = arrayListOf<DraftItem>()

    /**
     * Deletes the draft from DraftRepository even when it is not in the list. The index is taken
     * before removal so notifyItemRemoved gets the old position, and false means the list was
     * unchanged.
     */
    fun removeDraft(draft: DraftItem): Boolean {
        val index = drafts.indexOf(draft)
        DraftRepository.getInstance().deleteDraft(draft)
        if (index != -1 && drafts.remove(draft)) {
            notifyItemRemoved(index)
            return true
        }
        return false
    }

    /**
     * With replace, the old count is reported as removed and all new rows as inserted from 0.
     * Otherwise the new rows are appended, e.g. 3 existing plus 2 new notifies an insert of 2 at
     * position 3.
     */
    fun addDrafts(data: List<DraftItem>, replace: Boolean) {
        val positionStart = itemCount
        if (replace) {
            drafts.clear()
            notifyItemRangeRemoved(0, positionStart)
            drafts.addAll(data)
            notifyItemRangeInserted(0, drafts.size)
        } else {
            drafts.addAll(data)
            notifyItemRangeInserted(positionStart, itemCount - positionStart)
        }
        // True only when the list was empty before the call and is still empty, e.g. adding an
        // empty list to an empty adapter.
        if (positionStart == 0 && positionStart == itemCount) {
            notifyItemRangeRemoved(0, 0)
        }
    }

    override fun getItemCount(): Int {
        return drafts.size
    }

    interface ItemClickListener: ChatItemListener<DraftItem?> {
        fun onOpenClick(view: View, item: DraftItem?)
    }
}
