/*
 * Adapter that shows battles with a single holder type, each inflated from BattleItemBinding and
 * bound into its battleView, with diffing through a shared BattleDiffCallback.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.v2.model.Battle

class BattleListAdapter : ListAdapter<Battle, RecyclerView.ViewHolder>(itemCallback) {

    /**
     * Read on each bind, so a new listener reaches a view only when that view is next bound.
     */
    var itemClickListener: ItemClickListener<Battle>? = null

    /**
     * The cast holds because onCreateViewHolder creates only BattleViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BattleViewHolder).bind(position, getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BattleViewHolder(BattleItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    inner class BattleViewHolder(binding: BattleItemBinding) : BaseViewHolder<Battle, BattleItemBinding>(binding) {
        override fun bind(position: Int, item: Battle) {
            binding.battleView.apply {
                bind(item)
                onItemClickListener = this@BattleListAdapter.itemClickListener
            }
        }
    }

    companion object {
        /**
         * Built on the first access to itemCallback and then shared by every instance.
         */
        private val diffCallbackFactory = lazy { BattleDiffCallback() }

        val itemCallback: DiffUtil.ItemCallback<Battle> get() = diffCallbackFactory.value
    }
}
