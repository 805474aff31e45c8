package com.zenratra.battleme.v2.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import kotlin.math.PI
import kotlin.math.sin

/**
 * The level meter beside a volume slider of the mixing screen: a row of bars whose height follows
 * the slider's share of its range (setAnimationPart, 0..1). While the mix plays (setAnimate) the
 * bars move up and down within that height; stopped, they stand still at it.
 */
class MixingVolumeVisualizerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    private var animate = false

    private var part = 1f

    fun setColor(@ColorRes colorRes: Int) {
        paint.color = ContextCompat.getColor(context, colorRes)
        invalidate()
    }

    fun setAnimate(animate: Boolean) {
        this.animate = animate
        invalidate()
    }

    fun setAnimationPart(part: Float) {
        this.part = part.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = (width - paddingLeft - paddingRight).toFloat()
        val height = (height - paddingTop - paddingBottom).toFloat()
        if (width <= 0f || height <= 0f) return

        val slot = width / BAR_COUNT
        val barWidth = slot * 0.6f
        val time = SystemClock.uptimeMillis() / 1000.0
        for (i in 0 until BAR_COUNT) {
            // Each bar swings at its own phase between 40% and 100% of the level.
            val swing = if (animate) 0.7f + 0.3f * sin(2 * PI * (time * 1.5 + i / BAR_COUNT.toDouble())).toFloat() else 1f
            val barHeight = height * part * swing
            val left = paddingLeft + i * slot + (slot - barWidth) / 2
            val bottom = paddingTop + height
            canvas.drawRect(left, bottom - barHeight, left + barWidth, bottom, paint)
        }
        if (animate) postInvalidateOnAnimation()
    }

    private companion object {
        const val BAR_COUNT = 5
    }
}
