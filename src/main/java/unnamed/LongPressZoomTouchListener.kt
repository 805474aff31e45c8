/*
 * Turns a held touch on a thumbnail into a zoomed image. ACTION_DOWN schedules LongPressRunnable
 * after the long-press timeout, and a move beyond the touch slop, an up or a cancel removes it. If
 * the runnable fires, it marks the listener as zoomed and calls ImageExpandHelper.zoomIn. The next
 * ending event then clicks the expanded view, which zooms it back out, and that event is consumed.
 */
package unnamed

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

internal class LongPressZoomTouchListener(
    private val externalInstance: ImageExpandHelper,
    private val context: Context?,
    private val thumbView: View,
    private val action: (() -> Any)?,
    private val imageUrl: String?,
    private val isHighQuality: Boolean
) : View.OnTouchListener {

    private var downEvent: MotionEvent? = null
    private var isZoomed = false
    private val longPressRunnable: Runnable

    init {
        longPressRunnable = LongPressRunnable()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(
        view: View?,
        event: MotionEvent?
    ): Boolean {
        // ignore un clickables
        if ((view?.isClickable != null) && (view.isClickable != true)) {
            return false
        }
        val eventAction = event?.action
        if (eventAction == MotionEvent.ACTION_DOWN) {
            // A copy is kept because the system may recycle the original event, and its
            // coordinates are the reference point for the slop test.
            downEvent = event?.let { MotionEvent.obtain(it) }
            view?.postDelayed(longPressRunnable, externalInstance.getLongPressTimeout())
        } else if (
            eventAction == MotionEvent.ACTION_CANCEL ||
            eventAction == MotionEvent.ACTION_MOVE ||
            eventAction == MotionEvent.ACTION_UP
        ) {
            // a move within the touch slop keeps the pending long press
            if (eventAction == MotionEvent.ACTION_MOVE) {
                // Without a recorded down event the distance counts as infinite, so the move
                // cancels the pending long press.
                val dx = if (downEvent != null) {
                    abs(downEvent!!.x - event!!.x)
                } else {
                    Float.MAX_VALUE
                }
                val dy = if (downEvent != null) {
                    abs(downEvent!!.y - event!!.y)
                } else {
                    Float.MAX_VALUE
                }

                // Example with the slop of 4: moving 3 in x and 2 in y keeps the press pending,
                // while moving 5 in either axis cancels it.
                if (dx <= externalInstance.getTouchSlop() && dy <= externalInstance.getTouchSlop()) {
                    return false
                }
            }

            downEvent = null
            view?.removeCallbacks(longPressRunnable)
            if (isZoomed) {
                isZoomed = false
                //consume event to prevent click
                val expandedView = ImageExpandHelper.findExpandedImageView(context)
                if (expandedView != null && expandedView.visibility == View.VISIBLE) {
                    expandedView.performClick()
                }
                // Returning true consumes the event so the thumbnail's own click does not also
                // fire after a zoom.
                return true
            }
        }
        return false
    }

    private inner class LongPressRunnable : Runnable {
        @TargetApi(19)
        override fun run() {
            // Skips zooming if the thumbnail was detached from its window before the timeout
            // elapsed.
            if (Build.VERSION.SDK_INT >= 19 && !thumbView.isAttachedToWindow) {
                return
            }

            // long press feedback
            thumbView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            isZoomed = true
            action?.invoke()
            ImageExpandHelper.zoomIn(
                context,
                thumbView,
                imageUrl,
                isHighQuality
            )
        }
    }
}
