/*
 * Infers soft keyboard visibility from measure passes. The first positive laid-out height is kept
 * as the full height, and a later height spec that is smaller than it by more than statusBarOffset
 * counts as visible. Unlike a change-only setter, every measure pass notifies all listeners, so
 * they can receive the same value many times in a row.
 */
package com.zenratra.battleme.v2.ui.view.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.zenratra.battleme.R
import unnamed.OnSoftKeyboardVisibilityChangedListener
import unnamed.UiUtils

/**
 * The layout listens to layout passes to determine if the size of the screen is getting reduced when the on-screen keyboard
 * is shown / hidden.
 */
class LinearLayoutNotifyOnResize @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private var initialHeight: Int = -1

    private val statusBarOffsetLazy = lazy {
        when {
            // In the layout editor no resource is read, and the offset is 0.
            isInEditMode -> 0
            else -> UiUtils.getDimensionPixels(R.dimen.android_status_bar_height) + 10
        }
    }
    val statusBarOffset: Int
        get() = statusBarOffsetLazy.value

    val listeners = ArrayList<OnSoftKeyboardVisibilityChangedListener>()

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice on each pass.
     */
    fun addKeyboardVisibilityListener(listener: OnSoftKeyboardVisibilityChangedListener) {
        listeners.add(listener)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = View.MeasureSpec.getSize(heightMeasureSpec)

        // Until a layout gives a positive height, initialHeight stays -1, so the check below
        // reports false.
        if (initialHeight == -1) {
            val currentHeight = this.height
            if (currentHeight > 0) {
                initialHeight = currentHeight
            }
        }
        // Example: initialHeight 1920 and offset 73 give 1847. A spec of 1100 gives true, and a
        // spec of 1900 gives false.
        if (initialHeight - statusBarOffset > height) {
            notifyKeyboardVisibility(true)
        } else {
            notifyKeyboardVisibility(false)
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun notifyKeyboardVisibility(isVisible: Boolean) {
        listeners.forEach {
            it.onSoftKeyboardVisibilityChanged(isVisible)
        }
    }
}
