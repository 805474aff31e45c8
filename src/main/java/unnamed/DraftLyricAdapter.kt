/*
 * Lists lyric drafts in a RecyclerView; each row is inflated from the lyric draft layout and bound
 * from drafts by position. Rows show the update date, lyric preview and beat name, and pass clicks
 * to the shared listener: the whole row as an open action and the select icon as an item click.
 */
package unnamed

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.v2.model.DraftItem
import java.util.Date

class DraftLyricAdapter(multiSelect: Boolean) : DraftAdapter(multiSelect) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = LayoutListItemDraftLyricBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return LyricViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound.
        if (holder is LyricViewHolder) {
            val draft = drafts[position]
            holder.bind(position, draft)
        }
    }

    inner class LyricViewHolder(binding: LayoutListItemDraftLyricBinding) : BaseViewHolder<DraftItem, LayoutListItemDraftLyricBinding>(binding) {
        override fun bind(position: Int, draft: DraftItem) {
            with(binding) {
                tvDate.text = DateUtils.formatDateTime(Date(draft.updatedAt), 1, 3)
                tvLyricsPreview.text = draft.lyrics

                root.setOnClickListener { view -> listener?.onOpenClick(view, draft) }
                ivSelect.setOnClickListener { view -> listener?.onItemClick(view, draft) }
                // INVISIBLE rather than GONE keeps the row's layout space when there is no beat
                // name.
                tvBeatName.visibility = if (TextUtils.isEmpty(draft.beatName)) View.INVISIBLE else View.VISIBLE
                tvBeatName.text = draft.beatName
            }
        }
    }
}
