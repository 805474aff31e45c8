/*
 * Infers soft keyboard visibility from measure passes. The first positive laid-out height is kept
 * as the full height. A later height spec that is smaller than it by more than statusBarOffset
 * counts as the keyboard showing. The result goes into keyboardVisible, whose setter notifies
 * listeners only when the value changes.
 */
package com.zenratra.battleme.v2.ui.view.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.zenratra.battleme.R
import unnamed.OnSoftKeyboardVisibilityChangedListener
import unnamed.UiUtils

/**
 * The layout listens to layout passes to determine if the size of the screen is getting reduced when the on-screen keyboard
 * is shown / hidden.
 */
class FrameLayoutNotifyOnResize @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private var initialHeight: Int = -1
    var keyboardVisible = false
        set(value) {
            // Listeners run before the field is assigned, so a listener reading keyboardVisible
            // still sees the old value.
            if (field != value) {
                listeners.forEach {
                    it.onSoftKeyboardVisibilityChanged(value)
                }
            }
            field = value
        }

    private val statusBarOffsetLazy = lazy {
        when {
            // In the layout editor no resource is read, and the offset is 0.
            isInEditMode -> 0
            else -> UiUtils.getDimensionPixels(R.dimen.android_status_bar_height) + 10
        }
    }
    val statusBarOffset: Int
        get() = statusBarOffsetLazy.value

    /**
     * Callers add to this list directly.
     */
    val listeners = ArrayList<OnSoftKeyboardVisibilityChangedListener>()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = View.MeasureSpec.getSize(heightMeasureSpec)

        // Until a layout gives a positive height, initialHeight stays -1, so the comparison below
        // is false and the keyboard is reported hidden.
        if (initialHeight == -1) {
            val currentHeight = this.height
            if (currentHeight > 0) {
                initialHeight = currentHeight
            }
        }
        // Example: initialHeight 1920 and offset 73 give 1847. A spec of 1100 is below that, so
        // the keyboard counts as visible. A spec of 1900 is not, so it counts as hidden.
        if (initialHeight - statusBarOffset > height) {
            keyboardVisible = true
        } else {
            keyboardVisible = false
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
