package unnamed

interface SelectionListener<T> : ItemClickListener<T> {

    /**
     * The item is nullable, so implementations must handle a null selection.
     */
    fun onSelected(item: T?)

}
