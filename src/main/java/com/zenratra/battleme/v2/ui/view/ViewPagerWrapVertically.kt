/*
 * Sizes a ViewPager to the height of its tallest child rather than to the height it is given. Each
 * child is measured with an unspecified height, and the largest result becomes an exact height
 * spec. minimumHeight is used when there are no children or all of them measure 0.
 */
package com.zenratra.battleme.v2.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

class ViewPagerWrapVertically : ViewPager {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var maxHeight = 0
        (0 until childCount).map { getChildAt(it) }.forEach {
            // UNSPECIFIED lets each child report its natural height. For example, children of 120
            // and 300 px give a 300 px EXACTLY spec.
            it.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val childHeight = it.measuredHeight
            if (childHeight > maxHeight) {
                maxHeight = childHeight
            }
        }
        val maxHeightSpec = when {
            maxHeight != 0 -> View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.EXACTLY)
            else -> View.MeasureSpec.makeMeasureSpec(minimumHeight, View.MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, maxHeightSpec)
    }
}
