package unnamed

import androidx.recyclerview.widget.DiffUtil
import com.zenratra.battleme.v2.model.Chat

class ChatDiffCallback(
        val mOldChats: List<Chat>,
        val mNewChats: List<Chat>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return mOldChats.size
    }

    override fun getNewListSize(): Int {
        return mNewChats.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Identity is Chat equality, the same test submitList and updateItem use to find a chat,
        // so all three agree on which items match.
        return mOldChats[oldItemPosition] == mNewChats[newItemPosition]
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // every matched item counts as changed, so each one is rebound with the payload below
        return false
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any {
        return 1.toByte() // marker payload checked in ChatListAdapter.ChatViewHolder.bindPayloads
    }
}
