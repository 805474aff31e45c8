/*
 * Lets a view inside a CoordinatorLayout follow the vertical nested scrolling of a sibling without
 * moving anything itself. The coordinator asks onStartNestedScroll whether to follow a scroll,
 * then passes each step to onNestedScroll, which hands the consumed vertical distance to the
 * listener that was set.
 */
package com.zenratra.battleme.section.chat.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat

class ScrollDownViewBehavior<V : View> : CoordinatorLayout.Behavior<V> {

    constructor() : super()

    constructor(context: Context?, set: AttributeSet?) : super(context, set)

    interface OnScrollListener<in V : View> {
        fun onScrolled(child: V, target: View, dy: Int)
    }

    private var listener: OnScrollListener<V>? = null

    fun setListener(listener: OnScrollListener<V>?) {
        this.listener = listener
    }

    /**
     * Accepts only a purely vertical scroll; because this is an equality test, a scroll reporting
     * both axes is not followed and onNestedScroll is never called for it.
     */
    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean = axes == ViewCompat.SCROLL_AXIS_VERTICAL

    override fun onNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int
    ) {
        super.onNestedScroll(
            coordinatorLayout,
            child,
            target,
            dxConsumed,
            dyConsumed,
            dxUnconsumed,
            dyUnconsumed,
            type
        )
        // Sends only the distance the target consumed, not the unconsumed remainder; nothing is
        // reported while the listener is null.
        listener?.onScrolled(child, target, dyConsumed)
    }

}
