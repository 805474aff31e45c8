/*
 * Draws one gold diagonal line across the view, from its bottom-left corner to its top-right
 * corner. The paint is built on the first draw, and the stroke width is computed once in the
 * companion object and shared by all instances.
 */
package com.zenratra.battleme.section.discovery.battle.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.zenratra.battleme.R
import unnamed.UiUtils

class DiscoveryBattleDividerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val dividerPaint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true
            color = UiUtils.getColor(R.color.gold_default)
            strokeWidth = DISCOVERY_DIVIDER_STROKE_WIDTH
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Diagonal line from bottom-left to top-right, inset by half the stroke width
        canvas?.drawLine(
            DISCOVERY_DIVIDER_STROKE_WIDTH / 2f,
            height.toFloat(),
            width - DISCOVERY_DIVIDER_STROKE_WIDTH / 2f,
            0f,
            dividerPaint
        )
    }

    companion object {
        /**
         * Converted from 2dp to pixels on first use. The same value sets the paint's stroke width
         * and, halved, the horizontal inset in onDraw, so changing it moves both.
         */
        private val DISCOVERY_DIVIDER_STROKE_WIDTH: Float by lazy { UiUtils.dpToPx(2f).toFloat() }
    }
}
