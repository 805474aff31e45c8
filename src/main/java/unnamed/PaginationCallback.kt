package unnamed

/**
 * What PaginationScrollListener asks of a paged list: whether a page is loading now, whether
 * another can be loaded, to load it; and onReset when the list is back at its first item.
 */
interface PaginationCallback {
    fun isLoading(): Boolean

    fun canLoadMore(): Boolean

    fun loadMore()

    fun onReset()
}
