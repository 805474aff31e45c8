package unnamed

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Loads the next page of a list laid out by a LinearLayoutManager when a scroll brings its last
 * items (the last five, in adapter order) into view, unless a page is loading or none is left.
 */
class PaginationScrollListener(private val callback: PaginationCallback) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        if (dx == 0 && dy == 0) return
        if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            callback.onReset()
        }
        val last = layoutManager.findLastVisibleItemPosition()
        if (last >= layoutManager.itemCount - PRELOAD_ITEMS && !callback.isLoading() && callback.canLoadMore()) {
            callback.loadMore()
        }
    }

    private companion object {
        const val PRELOAD_ITEMS = 5
    }
}
