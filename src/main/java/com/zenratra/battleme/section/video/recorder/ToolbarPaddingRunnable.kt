/*
 * Pads a toolbar TextView on the right after layout so its content sits centered on the screen.
 */
package com.zenratra.battleme.section.video.recorder

import android.widget.TextView
import unnamed.UiUtils

internal class ToolbarPaddingRunnable(private val view: TextView) : Runnable {

    override fun run() {
        val rightMargin = UiUtils.getDisplayPixels().first.toInt() - view.x - view.width
        // For example, with a screen width of 1080, x of 160 and a width of 800, the right gap is
        // 120 and the right padding becomes 40.
        val rightMarginCorrected = view.x - rightMargin
        view.setPadding(0, 0, rightMarginCorrected.toInt(), 0)
    }
}
