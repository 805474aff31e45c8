package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

/**
 * Draws the character it covers (the "|" between two rhymes of the notepad) as a thin vertical
 * line in the text colour, faded, with a space on each side.
 */
class RhymeSeparatorSpan : ReplacementSpan() {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        (paint.textSize * 0.8f).toInt()

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val width = paint.textSize * 0.8f
        val alpha = paint.alpha
        val strokeWidth = paint.strokeWidth
        paint.alpha = alpha / 3
        paint.strokeWidth = maxOf(1f, paint.textSize / 12)
        val centerX = x + width / 2
        canvas.drawLine(centerX, y + paint.ascent(), centerX, y + paint.descent(), paint)
        paint.alpha = alpha
        paint.strokeWidth = strokeWidth
    }
}
