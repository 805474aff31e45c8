/*
 * DiffUtil callback that matches battles by uid and always reports their contents equal, so no
 * change is dispatched for a matched battle.
 */
package unnamed

import androidx.recyclerview.widget.DiffUtil
import com.zenratra.battleme.v2.model.Battle

class BattleDiffCallback : DiffUtil.ItemCallback<Battle>(){
    override fun areItemsTheSame(oldItem: Battle, newItem: Battle): Boolean {
        return oldItem.uid == newItem.uid
    }

    override fun areContentsTheSame(oldItem: Battle, newItem: Battle): Boolean {
        return true
    }
}
