/*
 * Draws a clickable URL span with the normal link styling but without the underline.
 */
package com.zenratra.battleme.util.text

import android.text.TextPaint
import android.text.style.URLSpan

class URLSpanNoUnderline(url: String) : URLSpan(url) {
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }
}
