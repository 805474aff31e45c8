package unnamed

interface SelectionListener<T> : ItemClickListener<T> {

    /**
     * Called with the item the user picked.
     */
    fun onSelected(item: T)

}
