/*
 * A single shared listener that shows the tip_recommended_click string through
 * ToastHelper.showToast, with false as the flag, on any click.
 */
package com.zenratra.battleme.v2.ui.view.feed

import android.view.View
import com.zenratra.battleme.R
import unnamed.ToastHelper

object RecommendedTipClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        ToastHelper.showToast(R.string.tip_recommended_click, false)
    }
}
