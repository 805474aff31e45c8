/*
 * Makes the given layout INVISIBLE when run, so it keeps its space.
 */
package com.zenratra.battleme.v2.ui.view.feed

import android.view.View
import android.widget.RelativeLayout

class HideLayoutRunnable(val layout: RelativeLayout) : Runnable {
    override fun run() {
        layout.visibility = View.INVISIBLE
    }
}
