package unnamed

import androidx.recyclerview.widget.RecyclerView

/**
 * Supplies a shared pool of view holders, or null when none is available.
 */
interface HolderProvider {
    fun getViewHolder(): RecyclerView.RecycledViewPool?
}
