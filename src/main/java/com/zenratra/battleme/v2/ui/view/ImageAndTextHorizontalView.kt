/*
 * Horizontal row of an icon and a caption, inflated into itself. Its setters load the icon from a
 * URI with Glide and size the caption and icon from dimension resources.
 */
package com.zenratra.battleme.v2.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.zenratra.battleme.R
import kotlinx.android.synthetic.main.view_image_and_text_horizontal.view.*
import unnamed.UiUtils

class ImageAndTextHorizontalView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        inflateLayout(context)
    }

    fun inflateLayout(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_image_and_text_horizontal, this, true)

        setOrientation(HORIZONTAL)
    }

    fun setCaption(text: String) {
        tvTitle.text = text
    }

    fun setCaptionTextGravity(gravity: Int) {
        tvTitle.gravity = gravity
    }

    fun setImage(uri: String) {
        Glide.with(context)
                .load(uri)
                .into(ivIcon)
    }

    fun setImageMaxWidth(res: Int) {
        // res is a dimension resource id, converted to pixels before it caps the icon width.
        ivIcon.setMaxWidth(UiUtils.getDimensionPixels(res))
    }

    fun setTextSize(res: Int) {
        // The size is passed as raw pixels because getDimension has already applied density
        // scaling, so the value is not scaled twice.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(res))
    }
}
