/*
 * Fills a rectangle with a shader rebuilt on every resize. The linear and radial flags choose a
 * horizontal four-stop gradient, a centred radial fade, or both blended with OVERLAY.
 */
package unnamed

import android.graphics.ComposeShader
import android.graphics.LinearGradient
import android.graphics.PorterDuff
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape

class GradientBackgroundDrawable(val linear: Boolean = true,
                                 val radial: Boolean = true) : PaintDrawable() {

    init {
        shape = RectShape()
        shaderFactory = object : ShapeDrawable.ShaderFactory() {
            override fun resize(width: Int, height: Int): Shader? {
                val linearShader: Shader? = if (linear) {
                    val colors = intArrayOf(
                            0xff4c1101.toInt(),
                            0xff744903.toInt(),
                            0xff794d05.toInt(),
                            0xff2b0b02.toInt()
                    )
                    // The stops fall at 0%, 24%, 76% and 100% of the width. The gradient spans
                    // exactly 0 to width, so REPEAT never shows inside the bounds.
                    val stops = floatArrayOf(0f, 0.24f, 0.76f, 1f)
                    LinearGradient(0f, 0f, width.toFloat(), 0f, colors, stops, Shader.TileMode.REPEAT)
                } else null

                val radialShader: Shader? = if (radial) {
                    val colors = intArrayOf(
                            0xff0f0903.toInt(),
                            0x7f030303.toInt(),
                            0x00ffffff.toInt()
                    )
                    val stops = floatArrayOf(0.0f, 0.49f, 1.0f)
                    // Centred, with radius height * 0.75: a 400 px tall view gets a 300 px radius.
                    // Alpha falls from opaque through half to zero, and CLAMP keeps it transparent
                    // past the radius.
                    RadialGradient(
                            width / 2f,
                            height / 2f,
                            height * 0.75f,
                            colors,
                            stops,
                            Shader.TileMode.CLAMP
                    )
                } else null

                return when {
                    linearShader != null && radialShader != null ->
                        ComposeShader(linearShader, radialShader, PorterDuff.Mode.OVERLAY)
                    linearShader != null -> linearShader
                    radialShader != null -> radialShader
                    else -> Shader()
                }
            }
        }
    }
}
