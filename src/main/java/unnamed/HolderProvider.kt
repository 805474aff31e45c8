package unnamed

import androidx.recyclerview.widget.RecyclerView

/**
 * Supplies a shared view holder pool on request, or null when none is available.
 */
interface HolderProvider {
    fun getViewHolder(): RecyclerView.RecycledViewPool?
}
