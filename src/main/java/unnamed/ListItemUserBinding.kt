package unnamed

/** The name UserViewHolder uses for the binding of layout_list_item_user. */
typealias ListItemUserBinding = LayoutListItemUserBinding
