package unnamed

import androidx.recyclerview.widget.RecyclerView

/**
 * Supplies a view holder on request, or null when none is available.
 */
interface HolderProvider {
    fun getViewHolder(): RecyclerView.ViewHolder?
}
