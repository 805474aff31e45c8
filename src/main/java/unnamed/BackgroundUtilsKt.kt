/*
 * Sets the view's layer type, with no layer by default, then installs the drawable as background.
 */
package unnamed

import android.graphics.drawable.PaintDrawable
import android.view.View

fun View.setComposeShaderBackground(paintDrawable: PaintDrawable, layerType: Int = View.LAYER_TYPE_NONE) {
    setLayerType(layerType, null)
    background = paintDrawable
}
