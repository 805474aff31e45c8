/*
 * Finds the Activity behind a view by unwrapping ContextWrapper layers, and recolors gradient,
 * shape or color drawables in place.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.view.View

fun View.findActivity(): Activity? {
    var context: Context? = context
    // Returns null once the chain reaches a context that is not a wrapper.
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        context = context.baseContext
    }
    return null
}

fun Drawable.overrideColor(color: Int) {
    // Other drawable types are left unchanged.
    when (this) {
        is GradientDrawable -> setColor(color)
        is ShapeDrawable -> {
            val p = paint
            p.color = color
        }
        is ColorDrawable -> {
            val d = this
            d.color = color
        }
    }
}
