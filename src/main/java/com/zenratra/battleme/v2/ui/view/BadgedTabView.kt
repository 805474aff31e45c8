/*
 * Tab view that inflates an icon, a title and two badges into itself, and uses the theme's
 * selectable background for touch feedback. setIconRes stores the icon id that setBadgeVisible
 * later reads to choose a badge. Set the icon before toggling the badge, or the wrong badge may
 * show.
 */
package com.zenratra.battleme.v2.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenratra.battleme.R
import kotlinx.android.synthetic.main.layout_tab_with_badge.view.*

class BadgedTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Zero means no icon, in which case the badge goes beside the title instead of on the icon.
    private var iconRes: Int = 0

    init {
        inflate(context, R.layout.layout_tab_with_badge, this)

        val outValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        setBackgroundResource(outValue.resourceId)
    }

    private fun updateIcon(@DrawableRes iconRes: Int) {
        if (iconRes != 0) {
            ivIcon.setImageResource(iconRes)

            ivIcon.visibility = View.VISIBLE
        } else {
            ivIcon.visibility = View.GONE
        }
    }

    fun setBadgeVisible(isVisible: Boolean) {
        // Example: with iconRes 0 and isVisible true, only tvTitleBadge shows. With any non-zero
        // icon, only tvIconBadge shows. With isVisible false, both are hidden.
        tvIconBadge?.visibility = if (isVisible && iconRes != 0) View.VISIBLE else View.GONE
        tvTitleBadge?.visibility = if (isVisible && iconRes == 0) View.VISIBLE else View.GONE
    }

    fun setIconRes(@DrawableRes iconRes: Int) {
        this.iconRes = iconRes
        updateIcon(iconRes)
    }

    fun setTitleRes(@StringRes titleRes: Int) {
        if (titleRes != 0) {
            tvTitle.setText(titleRes)
            tvTitle.visibility = View.VISIBLE
        } else {
            tvTitle.visibility = View.GONE
        }
    }
}
