package unnamed

import androidx.recyclerview.widget.RecyclerView

/**
 * Supplies the shared view pool on request, or null when none is available.
 */
interface HolderProvider {
    fun getViewHolder(): RecyclerView.RecycledViewPool?
}
