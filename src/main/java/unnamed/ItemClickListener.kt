package unnamed

/**
 * A [ChatItemListener] under the name the adapters of users, battles and discovery sections give
 * their listeners; SelectionListener adds the selection callback to it.
 */
fun interface ItemClickListener<T> : ChatItemListener<T>
