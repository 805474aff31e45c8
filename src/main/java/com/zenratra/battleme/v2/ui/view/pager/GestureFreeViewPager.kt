/*
 * Wraps ViewPager so that touch swipes are ignored while gesturesSupport is false, leaving page
 * changes to code, and makes single-argument setCurrentItem jump to the page without a smooth
 * scroll.
 */
package com.zenratra.battleme.v2.ui.view.pager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager that ignores touch gestures unless they are enabled via [gesturesSupport].
 */
class GestureFreeViewPager : ViewPager {

    /**
     * Defaults to false, so a new pager ignores swipes until this is set to true.
     */
    var gesturesSupport: Boolean = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (gesturesSupport) super.onInterceptTouchEvent(event) else false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (gesturesSupport) super.onTouchEvent(event) else false
    }

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }
}
