/*
 * A Glide bitmap transformation that copies the source onto a new ARGB_8888 bitmap of the
 * requested size, then clears a triangular half of it to transparency. The flipped flag picks
 * which triangle is cleared. The same flag feeds the disk cache key, equals and hashCode, so the
 * two orientations are cached apart. Subclasses can override buildTrianglePath to clear another
 * shape.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.util.Util
import java.nio.ByteBuffer
import java.security.MessageDigest

// Cuts a triangle out of one corner of the bitmap
open class CornerTriangleTransformation(private val flipped: Boolean) : BitmapTransformation() {
    /**
     * The key is the ID bytes followed by a 4-byte int, which is 0 when flipped and 1 otherwise.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
        messageDigest.update(ByteBuffer.allocate(Int.SIZE_BYTES).putInt(if (flipped) 0 else 1).array())
    }

    public override fun transform(pool: BitmapPool, source: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The source is drawn at its own size from the top-left, so any part beyond the output
        // bounds is cut off.
        val result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888)

        // Set up for transparency
        val paint = Paint()
        // CLEAR mode sets every pixel under the drawn path to fully transparent instead of
        // painting a colour.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        // Draw the source bitmap
        Canvas(result).apply {
            drawBitmap(source, 0f, 0f, null)

            // Draw the triangle
            val path = Path()
            buildTrianglePath(path, flipped, outWidth.toFloat(), outHeight.toFloat())
            // Closing here joins the last point to the start, even for overrides that leave the
            // shape open.
            path.close()
            drawPath(path, paint)
        }
        return result
    }

    override fun equals(other: Any?) = other is CornerTriangleTransformation && flipped == other.flipped

    open fun buildTrianglePath(path: Path, flip: Boolean, width: Float, height: Float) {
        if (flip) {
            // Flipped uses bottom-left, top-right and bottom-right, which clears the lower-right
            // half; for 100x50 that is (0,50), (100,0), (100,50).
            path.moveTo(0f, height)
            path.lineTo(width, 0f)
            path.lineTo(width, height)
            path.lineTo(0f, height)
        } else {
            // Unflipped uses top-left, top-right and bottom-left, which clears the upper-left half
            // along the diagonal.
            path.moveTo(0f, 0f)
            path.lineTo(width, 0f)
            path.lineTo(0f, height)
            path.lineTo(0f, 0f)
        }
    }

    /**
     * Matches equals, which compares only flipped, so the two orientations hash differently.
     */
    override fun hashCode() = Util.hashCode(ID.hashCode(), Util.hashCode(flipped))
    
    companion object {
        // Inside the companion, this is the companion object, so ID is the companion's canonical
        // class name.
        private val ID by lazy { this::class.java.canonicalName ?: "" }
        private val ID_BYTES by lazy { ID.toByteArray(Key.CHARSET) }
    }
}
