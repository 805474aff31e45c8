/*
 * Draws a seek bar as a row of rounded amplitude bars with a playhead. setData turns raw 16-bit
 * samples into pixel heights in peaks, and onDraw paints them gold up to the current progress and
 * gray after it. Where the bars stop short of the right end, a thin gold-then-gray line continues
 * the track. Bar count and heights come from the measured size, so setData only works after
 * measuring, and onSizeChanged sets barRadius and centerY for drawing.
 */
package com.zenratra.battleme.section.video.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.SeekBar
import com.zenratra.battleme.R
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs
import unnamed.Logger
import unnamed.UiUtils
import unnamed.WaveformAmplitudeProvider

class StaticWaveformView : SeekBar {

    /**
     * Bar heights in pixels, left to right; null until the first successful setData, and unchanged
     * by a call with too few samples.
     */
    var peaks: MutableList<Float>? = null
    var barRadius = 0f
    var centerY = 0

    private val grayPaint = Paint().apply {
        color = UiUtils.getColor(R.color.video_waveform_gray)
        isAntiAlias = true
    }

    private val goldPaint = Paint().apply {
        color = UiUtils.getColor(R.color.gold_default)
        isAntiAlias = true
    }

    private val whitePaint = Paint().apply {
        color = UiUtils.getColor(R.color.white)
        isAntiAlias = true
    }

    private val thumbPaint = Paint().apply {
        color = UiUtils.getColor(R.color.gold_default)
        isAntiAlias = true
    }

    private val gapValue = lazy(WaveformAmplitudeProvider)

    private val drawableHeight: Int
        get() = measuredHeight - paddingTop - paddingBottom

    /**
     * Horizontal margin kept free on both sides of the waveform.
     */
    private val gap: Float get() = (gapValue.value as Number).toFloat()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private fun computePeaks(ss: ShortArray) {
        // If there are fewer samples than bars, nothing is computed. Otherwise each bar averages
        // barStep consecutive samples, and samples past totalBars * barStep are ignored.
        val totalBars = ((measuredWidth - gap * 2) / barWidth).toInt()
        if (totalBars <= ss.size) {
            val barStep = ss.size / totalBars
            // A new list is assigned before filling, and postInvalidate after each bar lets
            // redraws show bars as they are added.
            peaks = CopyOnWriteArrayList()
            for (i in 0 until totalBars) {
                var sum = 0f
                var j = i * barStep
                val l = (i + 1) * barStep
                while (j < l) {
                    sum += abs(ss[j].toFloat())
                    j++
                }
                // Scaled mean amplitude of the bar's samples, relative to the full short range
                val barValue = maxOf(0.03f, minOf(sum * 2.5f / barStep, Short.MAX_VALUE.toFloat()) / Short.MAX_VALUE)
                // Example: barStep 4 with an absolute sum of 26214 gives a mean of 6553.5. Times
                // 2.5 that is 16383.75, about half of Short.MAX_VALUE, so the bar takes half of
                // drawableHeight; no bar goes below 3 percent.
                peaks?.add(barValue * drawableHeight)
                postInvalidate()
            }
        }
        Logger.debug("calculated peaks")
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        canvas ?: return
        val waveWidth = measuredWidth - gap * 2
        // Example: progress 25 of max 100 over a 400 px wave puts the playhead 100 px in, and with
        // 8 px bars, bars 0 to 11 are gold.
        val thumbXRaw = (progress.toFloat() / max) * waveWidth
        val thumbColoredBar = (thumbXRaw / barWidth).toInt()
        var thumbX = gap

        peaks?.forEachIndexed { i, peak ->
            val left = gap + i * barWidth + barSpacing
            val top = (measuredHeight - peak) / 2
            val rect = RectF(left, top, left + barWidth - barSpacing, top + peak)
            canvas.drawRoundRect(rect, barRadius, barRadius, if (i < thumbColoredBar) goldPaint else grayPaint)
            thumbX = left + barWidth
        }

        val centerX = gap + thumbXRaw

        // Thin line over the part of the track not covered by bars
        if (thumbX < waveWidth - barWidth) {

            if (centerX > thumbX) {
                val rect = RectF(
                        thumbX,
                        centerY - barWidth / 3,
                        centerX,
                        centerY + barWidth / 3
                )
                canvas.drawRoundRect(rect, barRadius, barRadius, goldPaint)
            }

            val leftStart = maxOf(centerX, thumbX)
            val rect = RectF(
                    leftStart,
                    centerY - barWidth / 3,
                    measuredWidth - gap,
                    centerY + barWidth / 3
            )
            canvas.drawRoundRect(rect, barRadius, barRadius, grayPaint)
        }

        // The playhead is a full-height line with a circle whose top touches paddingTop, drawn
        // only while the view is enabled.
        if (isEnabled) {
            val rect = RectF(
                    centerX - thumbLineWidth / 2f,
                    paddingTop.toFloat(),
                    centerX + thumbLineWidth / 2f,
                    (measuredHeight - paddingBottom).toFloat()
            )
            canvas.drawRoundRect(rect, barRadius, barRadius, thumbPaint)
            canvas.drawCircle(centerX, paddingTop + thumbRadius, thumbRadius, whitePaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        barRadius = barWidth * 0.4f
        centerY = measuredHeight / 2
    }

    fun setData(data: ShortArray) {
        // Before the first measure pass the data is dropped, not kept.
        if (measuredWidth > 0) computePeaks(data)
    }

    companion object {

        /**
         * Shared by all instances; the spacing and corner radius are both 40 percent of it.
         */
        private val barWidth: Float by lazy {
            UiUtils.getDimensionPixels(R.dimen.video_waveform_bar_width).toFloat()
        }
        private val barSpacing: Float by lazy {
            barWidth * 0.4f
        }
        val thumbRadius: Float by lazy { UiUtils.getDimensionPixels(R.dimen.video_waveform_thumb_circle_radius).toFloat() }
        private val thumbLineWidth by lazy {
            UiUtils.getDimensionPixels(R.dimen.video_waveform_thumb_line_width)
        }
    }
}
