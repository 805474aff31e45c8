package unnamed

/** The name FeedAdapter uses for the binding of layout_list_view_load_more_footer. */
typealias LoadMoreFooterBinding = ItemLoadMoreBinding
