package unnamed

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.zenratra.battleme.R

/**
 * Tooltip displayer
 *
 * @param dismissOnTouchOutside Whether a touch outside the tooltip dismisses it
 */
class TooltipHelper(private val dismissOnTouchOutside: Boolean = false) {

    private var popupWindow: PopupWindow? = null
    private var popupView: View? = null

    private fun getTooltipView(context: Context): View {
        // The view and window are built only on the first call. Later calls reuse them, so the
        // first context, the outside-touch setting and the max width all stay fixed.
        return popupView ?: LayoutInflater.from(context).inflate(R.layout.layout_tooltip, null).also {
            // Setup popup window
            popupWindow = PopupWindow(it, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // Setup animation for Show/Hide
                animationStyle = R.style.TooltipPopupAnimation
                // Pan window on keyboard appearance
                softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                // We need this to make "softInputMode" work properly
                inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
                // Setup dismissOnTouchOutside
                isOutsideTouchable = dismissOnTouchOutside
                if (dismissOnTouchOutside) {
                    // Need to setup focusable to receive 'outside' touches
                    isFocusable = true
                }
            }
            // Cache the view for reuse
            popupView = it

            // Set dynamic width to tvTooltipText
            val tvTooltipText = it.findViewById<TextView>(R.id.tvTooltipText)
            // The text keeps a 30dp gap on each side. For example, a 1080px screen at density 3
            // gives 1080 - 90*2 = 900px.
            tvTooltipText.maxWidth = screenWidthPx - (UiUtils.dpToPx(30F) * 2)
        }
    }

    /**
     * Hide tooltip
     */
    fun hide() {
        // Clear Animation start or end blocks hiding of popup window
        popupView?.clearAnimation()
        // Dismiss popup
        popupWindow?.dismiss()
    }

    /**
     * Show tooltip
     *
     * @param textResId tooltip text string resource id
     * @param anchorView View relatively which tooltip will be shown
     * @param forceDark whether the tooltip keeps moving up and down while shown
     * @param horizontalShiftFactor part of anchorView width (0.0F - 1.0F) which will be a center for tooltip
     *          - 0.5F - center will be tooltip center
     *          - 0.1F - center will be 10% from left side of relative view (to the left our center)
     * @param showBelow whether the tooltip is shown below the anchorView, otherwise above it
     */
    fun show(textResId: Int, anchorView: View, forceDark: Boolean = false, horizontalShiftFactor: Float = 0.5F, showBelow: Boolean = true) {
        // Close tooltip if it is already shown
        hide()

        val context = anchorView.context
        val popupView = getTooltipView(context)

        // Setup onClick closing action
        popupView.setOnClickListener {
            // Tapping the bubble dismisses it, and that also ends the repeating animation.
            popupWindow?.dismiss()
        }

        // Setup tooltip text
        popupView.findViewById<TextView>(R.id.tvTooltipText).setText(textResId)

        // Need to measure before we can get width/height
        popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Calculate top offset from the anchor's location
        val vertical = if (showBelow) {

            // Below the anchor, the arrow sits at the top and points up. The bubble overlaps the
            // anchor's bottom edge by TOOLTIP_TRIANGLE_OFFSET.
            val triangleView = popupView.findViewById<ImageView>(R.id.ivTooltipTriangle)
            val triangleLayoutParams = triangleView.layoutParams

            triangleView.rotation = 0F
            (triangleLayoutParams as? FrameLayout.LayoutParams)?.gravity = Gravity.TOP

            // As anchorView is below, triangle should be aligned from it's "anchor" with it's bottom
            anchorView.height - TOOLTIP_TRIANGLE_OFFSET
        } else {

            val triangleView = popupView.findViewById<ImageView>(R.id.ivTooltipTriangle)
            val triangleLayoutParams = triangleView.layoutParams

            // Rotated so the arrow at the bottom points down toward an anchor below the bubble.
            triangleView.rotation = 180F
            (triangleLayoutParams as? FrameLayout.LayoutParams)?.gravity = Gravity.BOTTOM

            // As anchorView is over, triangle should be aligned from it's "anchor" with it's top
            -popupView.measuredHeight + TOOLTIP_TRIANGLE_OFFSET
        }

        // The rotation and gravity set in the branch above must be in place before the arrow
        // margin is computed below.
        val triangleView = popupView.findViewById<ImageView>(R.id.ivTooltipTriangle)
        // Half of the triangle width plus its horizontal offset
        val triangleHalfWidth = triangleView.measuredWidth / 2 + 6

        val location = IntArray(2).apply {
            // Get relative view location in screen
            anchorView.getLocationOnScreen(this)
        }

        // Calculate left and margin constants
        var left = location.let {
            // Start from left side of relative view
            val relativeStartX = it[0]
            // Calculate center of relative view from it's left side and it's width according to the shift factor
            return@let relativeStartX + (anchorView.width * horizontalShiftFactor).toInt()
        }.let {
            // Tooltip is overlay, and will not be cropped by window
            // so we can just center it left pixel to target's center
            it - popupView.measuredWidth / 2
        }
        // Screen coordinates, matching Gravity.NO_GRAVITY in showAtLocation.
        val top = location[1] + vertical

        // Offset of the triangle from the left side of tooltip
        var marginOffsetX = popupView.measuredWidth / 2
        // Move tooltip into screen bounds if needed
        if (left < 0) {
            // The arrow keeps pointing at the anchor point. For example, with left -50 and width
            // 300, the arrow centre moves from 150 to 100.
            marginOffsetX = left + (popupView.measuredWidth / 2)
            left = 0
        } else {
            // Check overscroll right side
            val rightOffset = screenWidthPx - (left + popupView.measuredWidth)
            if (rightOffset < 0) {
                // rightOffset is negative here, so the bubble moves left and the arrow moves right
                // by the same amount.
                left += rightOffset
                marginOffsetX -= rightOffset
            }
        }

        // Calculate margin
        var marginTooltipX = 0
        // The arrow's left edge is its centre minus half its width plus 6px.
        marginTooltipX += marginOffsetX - triangleHalfWidth
        (triangleView.layoutParams as? FrameLayout.LayoutParams)?.let {
            // It should be always in 'left' ~ margin cause if not fit right margin will be shifted to the left
            it.leftMargin = marginTooltipX
                    .coerceAtLeast(EDGE_MARGIN_PX)
                    .coerceAtMost(popupView.measuredWidth - EDGE_MARGIN_PX - (triangleHalfWidth * 2))
        }

        // Show tooltip
        popupWindow?.showAtLocation(anchorView, Gravity.NO_GRAVITY, left, top)

        // Raise tooltip if needed
        if (forceDark) {
            // The bobbing starts only after showAtLocation, because each cycle checks isShowing.
            animateUp(popupView)
        }
    }

    private fun animateUp(anchorView: View) {
        // Moves the view passed in up by 20px over 1s and back down over 1s. It repeats until the
        // window stops showing.
        anchorView.animate()
                .translationY(-20F)
                .setDuration(1000)
                .withEndAction(Runnable {
                    anchorView.animate()
                            .translationY(0F)
                            .setDuration(1000)
                            .withEndAction(Runnable {
                                // Next iteration only while the popup is shown (up -> down -> up -> ...)
                                popupWindow?.takeIf { it.isShowing }?.run {
                                    animateUp(anchorView)
                                }
                            })
                })
    }

    companion object {

        /**
         * These are computed once per process on first use, so later rotation or density changes
         * are not picked up.
         */
        private val screenWidthPx by lazy { UiUtils.getDisplayPixels().first }
        private val EDGE_MARGIN_PX by lazy { UiUtils.dpToPx(15F) }
        private val TOOLTIP_TRIANGLE_OFFSET by lazy { UiUtils.dpToPx(13F) }
    }
}
