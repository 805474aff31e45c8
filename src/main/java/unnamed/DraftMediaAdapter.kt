/*
 * Lists audio and video drafts and tracks which one is playing. selectItem and updatePlayback
 * store the selected item and its play state, then refreshItem sends a byte payload of 1 through
 * notifyItemChanged. Holders that get that payload redraw only the selected and play-pause flags,
 * not the image, text and listeners. Full binds also call updateSelection, so a recycled row still
 * shows the right selection. The select button appears only in multi-select mode for drafts whose
 * video flag equals videoOnly, and its click reaches onSelect only when the listener is a
 * MediaSelectListener.
 */
package unnamed

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.DraftItem
import java.io.File

class DraftMediaAdapter
constructor(multiSelect: Boolean, private val videoOnly: Boolean) : DraftAdapter(multiSelect) {

    // At most one item is selected; null when none is.
    private var selectedItem: DraftItem? = null
    // Applies only to selectedItem; every other row is drawn as not playing.
    private var playState: PlayState = PlayState.INIT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = LayoutListItemDraftMediaBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MediaViewHolder(binding)
    }

    // Delegates with an empty payload list so the holder does a full bind.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = onBindViewHolder(holder, position, mutableListOf())

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (holder is MediaViewHolder) {
            val draft = drafts[position]
            holder.bindWithPayloads(position, draft, payloads)
        }
    }

    // Picking a different item first resets the old one to INIT and refreshes it. The new item is
    // selected only if it is in drafts; otherwise nothing stays selected. Re-picking the current
    // item only changes its state.
    fun selectItem(item: DraftItem, state: PlayState) {
        // Uses DraftItem equality, so an equal but distinct instance counts as the current item.
        val selected = item == selectedItem
        if (!selected) {
            // stop
            playState = PlayState.INIT
            // If the old item is null or not found in drafts, refreshItem finds no index and
            // notifies nothing.
            refreshItem(selectedItem, 1)
            selectedItem = null
        }

        // Example: the new item is at index 3 and the old selection was at index 1. Row 1 is
        // refreshed as INIT, then row 3 is refreshed with the new state.
        if (drafts.indexOf(item) >= 0) {
            // select new
            selectedItem = item
            playState = state
            refreshItem(item, 1)
        }
    }

    fun updatePlayback(draft: DraftItem, isPlaying: Boolean) {
        // LOADING and ERROR cannot come from here and must be passed to selectItem directly.
        selectItem(draft, if (isPlaying) PlayState.PLAYING else PlayState.PAUSED)
    }

    // A refreshKey of 1 makes the holder update only its selection and play state
    private fun refreshItem(item: DraftItem?, refreshKey: Byte?): Boolean {
        drafts.indexOf(item).let {
            if (it >= 0) {
                // The payload stays a Byte to match the 1.toByte() check in bindWithPayloads; a
                // boxed Int 1 would not equal it, so the row would get a full bind.
                notifyItemChanged(it, refreshKey)
                return true
            }
            return false
        }
    }

    interface MediaSelectListener : DraftAdapter.ItemClickListener {
        fun onSelect(item: DraftItem)
    }

    enum class PlayState {
        INIT, LOADING, PLAYING, PAUSED, ERROR
    }

    inner class MediaViewHolder(binding: LayoutListItemDraftMediaBinding) : BaseViewHolder<DraftItem, LayoutListItemDraftMediaBinding>(binding) {
        override fun bind(position: Int, draft: DraftItem) {
            return bindWithPayloads(position, draft, listOf<Any>())
        }

        override fun bindWithPayloads(position: Int, draft: DraftItem, payloads: List<*>) {
            // Only the first payload is checked; an empty list or any other value leads to a full
            // bind.
            if (payloads.getOrNull(0) == 1.toByte()) {
                updateSelection(draft)
            } else {
                with(binding) {
                    // A null local path becomes an empty path so the File can still be built; if
                    // no file exists there, the picture is loaded from the remote path.
                    val pictureFile = File(draft.picLocalPath.orEmpty())

                    if (pictureFile.exists()) {
                        val request = Picasso.with(this@MediaViewHolder.context).load(pictureFile)
                        request.placeholder(R.drawable.bg_beat_placeholder)
                        request.into(ivPicture)
                    } else {
                        // An empty remote path is passed as null instead of being loaded as a
                        // path.
                        val request = Picasso.with(this@MediaViewHolder.context).load(if ("" != draft.picRemotePath) draft.picRemotePath else null)
                        request.placeholder(R.drawable.bg_beat_placeholder)
                        request.into(ivPicture)
                    }

                    ivPlayPause.setImageResource(if (draft.isVideo) R.drawable.ic_video_feed_white else R.drawable.mixer_play_pause)
                    tvTitle.text = draft.name
                    tvDescription.text = draft.description
                    // Example: with multiSelect on and videoOnly true, a video draft shows the
                    // button and an audio draft hides it.
                    btnSelect.visibility = if (multiSelect && draft.isVideo == videoOnly) View.VISIBLE else View.GONE
                    ivMore.visibility = if (multiSelect) View.GONE else View.VISIBLE
                    tvBeatName.visibility = if (TextUtils.isEmpty(draft.beatName)) View.INVISIBLE else View.VISIBLE
                    tvBeatName.text = draft.beatName

                    root.setOnClickListener { view -> listener?.onOpenClick(view, draft) }
                    ivPlayPause.setOnClickListener { view -> listener?.onOpenClick(view, draft) }
                    ivMore.setOnClickListener { view -> listener?.onItemClick(view, draft) }
                    btnSelect.setOnClickListener { (listener as? MediaSelectListener)?.onSelect(draft) }
                    updateSelection(draft)
                }
            }
        }

        /**
         * Lights the play-pause icon only for the selected item while PLAYING; INIT, LOADING,
         * PAUSED and ERROR leave it unlit.
         */
        fun updateSelection(draft: DraftItem) {
            binding.root.isSelected = draft == selectedItem
            if (draft == selectedItem) {
                when (playState) {
                    PlayState.PLAYING -> binding.ivPlayPause.isSelected = true
                    else -> binding.ivPlayPause.isSelected = false
                }
            } else {
                binding.ivPlayPause.isSelected = false
            }
        }

    }

}
