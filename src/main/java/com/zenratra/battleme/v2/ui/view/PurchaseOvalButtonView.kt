/*
 * Inflates an oval purchase button layout into this FrameLayout and lets callers style it, either
 * piece by piece or all at once from a Button model through bind. bind sets the background and
 * colours for the type first, then the title, subtitle, discount badge and crown icon. Every
 * setter looks up its child view by id each time, and no state is kept in fields.
 */
package com.zenratra.battleme.v2.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.dialog.Badge
import com.zenratra.battleme.v2.model.dialog.Button
import unnamed.UiUtils
import unnamed.overrideColor

class PurchaseOvalButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        val li =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout is attached to this view (attachToRoot true), so the child ids are found
        // directly through this view's findViewById.
        li.inflate(R.layout.view_purchase_oval_button, this, true)
    }

    /**
     * setType runs first because it sets the subtitle colour, which the other calls keep. setTitle
     * is called without allCaps, so bind always turns all caps off.
     */
    fun bind(button: Button) = with(button) {
        setType(buttonType)
        setTitle(title)
        setSubTitle(subtitle)
        setDiscount(badge)
        findViewById<ImageView>(R.id.ivCrown).visibility = if (!isPremium) View.GONE else View.VISIBLE
    }

    /**
     * An empty or null discount hides the badge with INVISIBLE rather than GONE, so it keeps its
     * space. Null colours leave whatever colour was applied before unchanged.
     */
    fun applyDiscount(discount: String?, textColor: Int? = null, bgColor: Int? = null) {
        val view = findViewById<TextView>(R.id.tvDiscount)
        if (discount.isNullOrEmpty()) {
            view.visibility = View.INVISIBLE
            return
        }

        // color
        bgColor?.let {
            view.background.overrideColor(it)
        }

        // text
        view.text = discount

        // text color
        textColor?.let {
            view.setTextColor(it)
        }

        view.visibility = View.VISIBLE
    }

    fun setButtonMinHeight(@DimenRes dimenRes: Int) {
        findViewById<ConstraintLayout>(R.id.containerButton).minHeight = UiUtils.getDimensionPixels(dimenRes)
    }

    /**
     * Badge colours are strings parsed with Color.parseColor, which throws
     * IllegalArgumentException for an unparseable value.
     */
    fun setDiscount(badge: Badge?) {
        applyDiscount(
            discount = badge?.text,
            textColor = badge?.textColor?.let { Color.parseColor(it) },
            bgColor = badge?.bgColor?.let { Color.parseColor(it) }
        )
    }

    /**
     * Unlike the discount badge, a null subtitle uses GONE, so the subtitle takes no space.
     */
    fun setSubTitle(text: String?) {
        if (text != null) {
            findViewById<TextView>(R.id.tvSubTitle).text = text
            findViewById<TextView>(R.id.tvSubTitle).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvSubTitle).visibility = View.GONE
        }
    }

    fun setSubTitleColor(@ColorRes colorRes: Int) {
        findViewById<TextView>(R.id.tvSubTitle).setTextColor(UiUtils.getColor(colorRes))
    }

    /**
     * Each call also resets all caps, to false unless it is passed, so a later call without the
     * flag undoes an earlier true.
     */
    fun setTitle(text: String?, allCaps: Boolean = false) {
        findViewById<TextView>(R.id.tvTitle).text = text
        findViewById<TextView>(R.id.tvTitle).isAllCaps = allCaps
    }

    fun setTitleColor(@ColorRes colorRes: Int) {
        findViewById<TextView>(R.id.tvTitle).setTextColor(UiUtils.getColor(colorRes))
    }

    /**
     * The pixel unit is used because the dimension resource is already converted to pixels.
     */
    fun setTitleSize(@DimenRes dimenRes: Int) {
        findViewById<TextView>(R.id.tvTitle).setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            UiUtils.getDimensionPixels(dimenRes).toFloat()
        )
    }

    /**
     * Both branches swap the container background and recolour the title and subtitle. A later
     * setTitleColor or setSubTitleColor call overrides these colours.
     */
    fun setType(type: Button.Type) {
        when (type) {
            Button.Type.GOLD -> {
                findViewById<ConstraintLayout>(R.id.containerButton).setBackgroundResource(R.drawable.bg_gold_gradient_oval_selectable)
                setTitleColor(R.color.black_almost_no_transparency)
                findViewById<TextView>(R.id.tvSubTitle).setTextColor(UiUtils.getColor(R.color.purchase_trial_subtitle_gold_bg))
            }
            Button.Type.COMMON -> {
                findViewById<ConstraintLayout>(R.id.containerButton).setBackgroundResource(R.drawable.bg_btn_gold_bordered_oval_thin)
                setTitleColor(R.color.feed_text_gold)
                findViewById<TextView>(R.id.tvSubTitle).setTextColor(UiUtils.getColor(R.color.purchase_trial_subtitle_transparent_bg))
            }
        }
    }
}
