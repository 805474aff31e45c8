package unnamed

/** The name TopItemViewHolder uses for the binding of layout_list_item_top_one_row. */
typealias TopItemBinding = TopOneRowBinding
