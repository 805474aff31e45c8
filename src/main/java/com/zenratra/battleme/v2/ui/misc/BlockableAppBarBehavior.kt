/*
 * Wraps the standard app bar behavior with an on/off switch. While scrollEnabled is false, nested
 * scrolls never start and touch events are never intercepted, so the app bar stays put. While it
 * is true, both checks defer to the parent behavior.
 */
package com.zenratra.battleme.v2.ui.misc

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

class BlockableAppBarBehavior : AppBarLayout.Behavior {
    /**
     * Checked only when a nested scroll starts and on each touch event, so setting it to false
     * does not stop a nested scroll already under way.
     */
    var scrollEnabled = true

    constructor() : super()

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun onStartNestedScroll(parent: CoordinatorLayout, child: AppBarLayout, directTargetChild: View, target: View, nestedScrollAxes: Int, type: Int): Boolean {
        return scrollEnabled && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type)
    }

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: AppBarLayout, ev: MotionEvent): Boolean {
        return if (scrollEnabled) super.onInterceptTouchEvent(parent, child, ev) else false
    }
}
