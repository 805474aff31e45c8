/*
 * A single shared listener that shows the pin_item_description string through ToastHelper.showInfo
 * on any click.
 */
package com.zenratra.battleme.v2.ui.view.feed

import android.view.View
import com.zenratra.battleme.R
import unnamed.ToastHelper

object PinDescriptionClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        ToastHelper.showInfo(R.string.pin_item_description)
    }
}
