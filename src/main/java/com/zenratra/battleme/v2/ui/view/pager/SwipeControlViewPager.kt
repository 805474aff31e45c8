/*
 * Wraps ViewPager so that swipes in one horizontal direction can be blocked. Both touch entry
 * points first pass each event through filterEvent, which stores the down event and compares later
 * x positions against it. A null result makes the pager skip that event. A blocked swipe ends with
 * the stored down event turned into an up event.
 */
package com.zenratra.battleme.v2.ui.view.pager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager that can block swiping in one direction, set via [disabledDirection].
 */
class SwipeControlViewPager : ViewPager {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    var disabledDirection: SwipeDirection = SwipeDirection.NONE

    /**
     * Set by any move after a down, so only releases that follow a move are checked for blocking.
     */
    private var swiping = false
    /**
     * Copy of the last down event. Its x is the origin for every direction test, and 0 is used if
     * no down event was seen.
     */
    private var downEvent: MotionEvent? = null

    // Returns null when the move goes in the disabled direction; on release after such a swipe,
    // the original down event is replayed as an up event instead.
    fun filterEvent(event: MotionEvent): MotionEvent? {
        if (event.action == MotionEvent.ACTION_DOWN) {
            downEvent = MotionEvent.obtain(event)
            swiping = false
            return event
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            swiping = true
            try {
                if (event.x - (downEvent?.x ?: 0f) > 0 && disabledDirection == SwipeDirection.RIGHT) return null
                if (event.x - (downEvent?.x ?: 0f) < 0 && disabledDirection == SwipeDirection.LEFT) return null
            } catch (ingnored: Exception) {
            }

        } else if (event.action == MotionEvent.ACTION_UP && swiping) {
            if (event.x - (downEvent?.x ?: 0f) > 0 && disabledDirection == SwipeDirection.RIGHT || event.x - (downEvent?.x ?: 0f) < 0 && disabledDirection == SwipeDirection.LEFT) {
                // The pager receives an up event at the point where the touch started rather than
                // where the finger lifted.
                downEvent?.action = MotionEvent.ACTION_UP
                return downEvent
            }
        }
        return event
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        val filteredEvent = filterEvent(event) ?: return false
        return try {
            super.onInterceptTouchEvent(filteredEvent)
        } catch (ignore: Exception) {
            false
        }

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val filteredEvent = filterEvent(event) ?: return false
        return try {
            super.onTouchEvent(filteredEvent)
        } catch (ignore: Exception) {
            false
        }

    }

    enum class SwipeDirection {
        LEFT, RIGHT, NONE
    }
}
