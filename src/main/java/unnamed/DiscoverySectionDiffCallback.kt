/*
 * DiffUtil callback that treats sections of the same type as the same item, and treats them as
 * unchanged when the title, the item count and the item lists all compare equal.
 */
package unnamed

import androidx.recyclerview.widget.DiffUtil
import com.zenratra.battleme.v2.model.discovery.DiscoverySection

class DiscoverySectionDiffCallback : DiffUtil.ItemCallback<DiscoverySection<*>>(){
    override fun areItemsTheSame(oldItem: DiscoverySection<*>, newItem: DiscoverySection<*>): Boolean {
        return oldItem.getType() == newItem.getType()
    }

    override fun areContentsTheSame(oldItem: DiscoverySection<*>, newItem: DiscoverySection<*>): Boolean {
        return oldItem.title == newItem.title
                && oldItem.items?.size == newItem.items?.size
                && oldItem.items == newItem.items
    }
}
