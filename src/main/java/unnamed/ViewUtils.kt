package unnamed

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import androidx.core.view.ViewCompat

/**
 * Small view helpers.
 */
object ViewUtils {

    /** Rounds the view's corners (radius in pixels) by clipping it to a rounded outline. */
    @JvmStatic
    fun setCornerRadius(view: View, radius: Int) {
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius.toFloat())
            }
        }
        view.clipToOutline = true
    }

    /** Lifts the view above its siblings by the elevation given in dp. */
    @JvmStatic
    fun setElevation(view: View, elevationDp: Float) {
        ViewCompat.setElevation(view, elevationDp * view.resources.displayMetrics.density)
    }
}
