/*
 * Builds the path of a right triangle for CornerTriangleTransformation. One leg is cornerWidth
 * long on the left edge, or on the right edge when flipped, and the other leg is cornerWidth times
 * ratio.
 */
package unnamed

import android.graphics.Path

class TriangleShape(private val ratio: Float, flipped: Boolean) :
    CornerTriangleTransformation(flipped) {
    override fun buildTrianglePath(path: Path, flipped: Boolean, size: Float, cornerWidth: Float) {
        // Example: cornerWidth 20 and ratio 0.5 give 10, so the unflipped triangle is (0,0),
        // (10,0), (0,20).
        val triangleHeight = cornerWidth * ratio
        if (flipped) {
            path.apply {
                moveTo(size, 0f)
                lineTo(size, cornerWidth)
                lineTo(size - triangleHeight, cornerWidth)
                lineTo(size, 0f)
            }
        } else {
            path.apply {
                moveTo(0f, 0f)
                lineTo(triangleHeight, 0f)
                lineTo(0f, cornerWidth)
                lineTo(0f, 0f)
            }
        }
    }
}
