/*
 * A single Rect and Paint are reused for every line and every draw. The paint color comes from a
 * resource, except in the layout editor, where black is used.
 */
package com.zenratra.battleme.v2.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.zenratra.battleme.R
import unnamed.UiUtils

/**
 * Edit text that draws a line under each line of text.
 */
class LinedEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatEditText(context, attrs, defStyleAttr) {

    private val lineBounds = Rect()
    private val linePaint = Paint()

    init {
        linePaint.style = Paint.Style.STROKE
        linePaint.color = if (isInEditMode) Color.BLACK else UiUtils.getColor(R.color.notepad_lines)
    }

    override fun onDraw(canvas: Canvas) {
        val count = lineCount
        val rect = lineBounds
        val paint = linePaint
        for (i in 0 until count) {
            // getLineBounds fills rect with line i's bounds and returns its baseline. The rule is
            // drawn one pixel below that baseline, from rect's left edge to its right edge.
            val baseline = getLineBounds(i, rect) + 1

            canvas.drawLine(rect.left.toFloat(), baseline.toFloat(), rect.right.toFloat(), baseline.toFloat(), paint)
        }

        // Calling super last paints the text over the rules.
        super.onDraw(canvas)
    }
}
