/*
 * Row that only shows a visible progress indicator; binding an item does nothing.
 */
package unnamed

import android.view.View

class LoadMoreViewHolder(binding: ItemLoadMoreBinding) : BaseViewHolder<Any?, ItemLoadMoreBinding>(binding) {
    init {
        binding.viewProgressLoadMore.visibility = View.VISIBLE
    }

    override fun bindItem(position: Int, item: Any?) {}

}
