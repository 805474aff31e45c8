/*
 * Dims the whole view with a translucent overlay, cuts a clear circle at center with radius, and
 * tells a listener whether a touch-down landed in that hole. Each onDraw rebuilds an offscreen
 * bitmap: erase it, fill it with the background colour, clear the circle, then copy it to the
 * screen. center and radius are plain fields with no redraw of their own, so callers must
 * invalidate after changing them.
 */
package com.zenratra.battleme.v2.ui.view.tooltip

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.zenratra.battleme.R
import unnamed.UiUtils

class TooltipFullscreenLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var center: PointF? = null
    var radius: Float = 0f
    /**
     * Created once, on first access in onDraw, at the view's size at that moment; it is not
     * recreated on later resizes, and width and height must be positive by then.
     */
    private val overlayBitmap: Bitmap by lazy { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) }
    private val overlayCanvas: Canvas by lazy { Canvas(overlayBitmap) }

    private val paint = Paint().apply {
        color = 0x00FFFFFF
        flags = Paint.ANTI_ALIAS_FLAG
        // CLEAR mode wipes overlay pixels to transparent whatever the paint colour, so the
        // children below show through the circle.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    private val backgroundColor: Int = UiUtils.getColor(R.color.black_transparency_25)

    private var tooltipClickListener: ((Boolean) -> Unit)? = null

    init {
        // FrameLayout skips onDraw by default; without this no overlay is drawn.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas?) {
        if (canvas != null) {
            overlayBitmap.eraseColor(Color.TRANSPARENT)
            overlayCanvas.drawColor(backgroundColor)
            center?.let {
                overlayCanvas.drawCircle(it.x, it.y, radius, paint)
            }

            canvas.drawBitmap(overlayBitmap, 0f, 0f, null)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null && event.action == MotionEvent.ACTION_DOWN) {
            // The test uses the circle's bounding square: with center (100,100) and radius 50, a
            // touch at (145,145) counts as inside. A null center gives null, reported as false.
            val clickInTooltipArea = center?.let { center ->
                event.x in (center.x - radius..center.x + radius) && event.y in (center.y - radius..center.y + radius)
            }
            tooltipClickListener?.invoke(clickInTooltipArea == true)
        }
        return super.onTouchEvent(event)
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        throw RuntimeException("Use #onTooltipClickListener instead")
    }

    fun setOnTooltipClickListener(listener: ((Boolean) -> Unit)?) {
        tooltipClickListener = listener
    }
}
