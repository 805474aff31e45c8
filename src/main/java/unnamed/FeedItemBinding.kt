package unnamed

/** The name FeedItemViewHolder2 uses for the binding of layout_list_item_feed_text. */
typealias FeedItemBinding = LayoutListItemFeedTextBinding
