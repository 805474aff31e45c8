package unnamed

interface SelectionListener<T> : ItemClickListener<T> {

    /**
     * The item selected (its avatar or name tapped).
     */
    fun onSelected(item: T)

}
