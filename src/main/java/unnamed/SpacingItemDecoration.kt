/*
 * Spaces RecyclerView items evenly along the list's axis. Each item gets half the spacing on both
 * sides, so neighbours end up one full spacing apart. The first and last items use their own edge
 * offsets on the outer side. Resource ids are turned into pixels once at construction, and an id
 * of 0 gives 0 pixels. The divider drawn between items is the given drawable, or a transparent one
 * when dividerRes is 0.
 */
package unnamed

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.zenratra.battleme.R

// The base decoration gets the orientation: 1 for vertical, 0 for horizontal lists
class SpacingItemDecoration(

        context: Context?,
        spacingRes: Int = R.dimen.margin_small,
        firstOffsetRes: Int = 0,
        lastOffsetRes: Int = 0,
        private val vertical: Boolean = true,
        private val dividerRes: Int = 0)

    : DividerItemDecoration(context!!, if (vertical) 1 else 0) {

    private val spacing: Int = UiUtils.getDimensionPixels(spacingRes)
    private val firstOffset: Int = UiUtils.getDimensionPixels(firstOffsetRes)
    private val lastOffset: Int = UiUtils.getDimensionPixels(lastOffsetRes)

    private val divider = ColorDrawable(UiUtils.getColor(R.color.transparent))

    init {
        // A zero dividerRes gives null, so the transparent divider is used.
        setDrawable(UiUtils.getDrawable(dividerRes) ?: divider)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemPosition = parent.getChildAdapterPosition(view)
        // With a 16 px spacing each side gets 8, so two neighbours sit 16 px apart. Integer
        // division drops an odd pixel: 15 gives 7 per side.
        val defaultOffset = spacing / 2
        if (vertical) {
            val topOffset = if (itemPosition == 0) firstOffset else defaultOffset
            // With a null adapter no item counts as last, so the last item gets the default
            // offset.
            val bottomOffset = if (parent.adapter.let { it != null && itemPosition == it.itemCount - 1 }) lastOffset else defaultOffset
            outRect.set(0, topOffset, 0, bottomOffset)
        } else {
            val startOffset = if (itemPosition == 0) firstOffset else defaultOffset
            val endOffset = if (parent.adapter.let { it != null && itemPosition == it.itemCount - 1 }) lastOffset else defaultOffset
            outRect.set(startOffset, 0, endOffset, 0)
        }
    }
}
