package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.Downsampler
import com.bumptech.glide.request.RequestOptions
import com.squareup.picasso.Picasso
import com.zenratra.battleme.R

/**
 * Expands and hides tapped avatar
 */
internal object ImageExpandHelper {
    //privates
    private var currentAnimator: Animator? = null

    /**
     * Both values are computed on first use and then cached.
     */
    private val longPressTimeoutProvider = provideLongPressTimeout()
    private val touchSlopProvider = provideTouchSlop()


    /**
     * Scales the view up by 30% and then back to normal size. Null is ignored.
     */
    @JvmStatic
    fun pulse(view: View?) {
        if (view == null) return
        view.animate()
            .scaleX(1.3f)
            .scaleY(1.3f)
            .withEndAction {
                view.animate()
                    .scaleX(1f)
                    .scaleY(1f)
            }
    }

    /**
     * Removes both listeners, undoing attachLongPressZoom.
     */
    fun clearTouchListeners(view: View?) {
        view?.setOnLongClickListener(null)
        view?.setOnTouchListener(null)
    }

    fun attachLongPressListener(
        context: Context?,
        view: View,
        imageUrl: String?,
        isHighQuality: Boolean,
        action: (() -> Any)?
    ) {
        val listener = LongPressZoomTouchListener(this, context, view, action, imageUrl, isHighQuality)
        view.setOnTouchListener(listener)
    }

    fun attachLongPressZoom(context: Context?, thumbView: View, imageUrl: String?, isHighQuality: Boolean, action: (() -> Any)?) {
        // With a null or empty URL no listener is attached, so a long press does nothing.
        if (!imageUrl.isNullOrEmpty()) {
            attachLongPressListener(context, thumbView, imageUrl, isHighQuality, action)
        }
    }

    /**
     * Animates the expanded image from the thumbnail's bounds to the full container. Returns false
     * if no activity can be reached from the context, or if it lacks the container or the expanded
     * image view. Returns true once the animation has started.
     */
    fun zoomIn(
        context: Context?,
        thumbView: View,
        imageUrl: String?,
        isHighQuality: Boolean
    ): Boolean {
        // If there's an animation in progress, cancel it immediately and proceed with this one.
        currentAnimator?.cancel()

        // The context may be a ContextWrapper around the activity. Only one level of wrapping is
        // unwrapped.
        var activity: Activity? = context as? Activity
        if (activity == null) {
            activity = (context as? ContextWrapper)?.baseContext as? Activity
            if (activity == null) {
                return false
            }
        }

        // The root container to animate from the thumbnail view to the expanded view.
        val finalRoot: ViewGroup = activity.findViewById<ViewGroup>(R.id.container_activity_base_root) ?: return false

        // The image view that shows the expanded image.
        val originalExpandedImgView: ImageView = activity.findViewById<ImageView>(R.id.iv_expanded_image) ?: return false
        val finalBounds = Rect()
        val startBounds = Rect()
        val globalOffset = Point()

        // Low quality goes through Picasso, with the default avatar when the URL is missing.
        // High quality loads a bitmap through Glide with PREFER_RGB_565 and the default avatar as
        // placeholder.
        if (!isHighQuality) {
            if (!imageUrl.isNullOrEmpty()) {
                Picasso.with(activity)
                    .load(imageUrl)
                    .into(originalExpandedImgView)
            } else {
                originalExpandedImgView.setImageResource(R.drawable.ic_default_avatar)
            }
        } else {
            val imageOptions = RequestOptions()
                .placeholder(R.drawable.ic_default_avatar)

            Glide.with(activity)
                .setDefaultRequestOptions(imageOptions)
                .asBitmap()
                .set(Downsampler.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(imageUrl)
                .into(originalExpandedImgView)
        }

        // Calculate the starting and ending bounds for the zoomed-in image.

        // The starting position of the image to zoom is the position of the
        // small image that the user clicked on. The end position is the
        // bounds of the activity's container layout.

        thumbView.getGlobalVisibleRect(startBounds)
        // Both rects are shifted to the container's origin, so start and end positions share one
        // coordinate space.
        finalRoot.getGlobalVisibleRect(finalBounds, globalOffset)
        startBounds.offset(-globalOffset.x, -globalOffset.y)
        finalBounds.offset(-globalOffset.x, -globalOffset.y)

        // Adjust the start bounds to be the same aspect ratio as the final bounds using the
        // "center crop" technique. This prevents undesirable stretching during the animation.
        // Also calculate the start scaling factor (the end scaling factor is always 1.0).

        val startScale: Float
        // Example: container 1000x2000 (ratio 0.5) and thumbnail 100x100 (ratio 1). The test
        // fails, so startScale = 100/1000 = 0.1. That gives startHeight 200 and deltaHeight 50,
        // growing the start bounds to 100x200, which matches the container's ratio.
        if ((finalBounds.width().toFloat() / finalBounds.height() > startBounds.width().toFloat() / startBounds.height())) {
            // Extend start bounds horizontally.
            startScale = startBounds.height().toFloat() / finalBounds.height()
            val startWidth = startScale * finalBounds.width()
            val deltaWidth = (startWidth - startBounds.width()) / 2
            startBounds.left -= deltaWidth.toInt()
            startBounds.right += deltaWidth.toInt()
        } else {
            // Extend start bounds vertically.
            startScale = startBounds.width().toFloat() / finalBounds.width()
            val startHeight = startScale * finalBounds.height()
            val deltaHeight = (startHeight - startBounds.height()) / 2
            startBounds.top -= deltaHeight.toInt()
            startBounds.bottom += deltaHeight.toInt()
        }

        // Show the zoomed-in view. When the animation begins, it will position
        // the zoomed-in view in the place of the thumbnail.
        originalExpandedImgView.visibility = View.VISIBLE

        // Set the pivot point for SCALE_X and SCALE_Y transformations
        // to the top-left corner of the zoomed-in view (the default
        // is the center of the view).
        originalExpandedImgView.pivotX = 0f
        // With a top-left pivot, X and Y place the scaled view's corner exactly on the bounds'
        // corner.
        originalExpandedImgView.pivotY = 0f


        // Construct and run the parallel animation of the four translation and
        // scale properties (X, Y, SCALE_X, and SCALE_Y).
        val set = AnimatorSet()
        set.play(ObjectAnimator.ofFloat(originalExpandedImgView, View.X,
            startBounds.left.toFloat(),
            finalBounds.left.toFloat())
        )
            .with(ObjectAnimator.ofFloat(originalExpandedImgView, View.Y,
                startBounds.top.toFloat(), finalBounds.top.toFloat()))
            .with(ObjectAnimator.ofFloat(originalExpandedImgView, View.SCALE_X,
                startScale, 1f))
            .with(ObjectAnimator.ofFloat(originalExpandedImgView,
                View.SCALE_Y, startScale, 1f))
        set.duration = 300
        set.interpolator = DecelerateInterpolator()
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                currentAnimator = null
            }

            override fun onAnimationEnd(animation: Animator) {
                currentAnimator = null
            }
        })
        set.start()
        // Kept so a new zoom or a tap can cancel it. The listener clears it once it ends or is
        // cancelled.
        currentAnimator = set

        // Upon clicking the zoomed-in image, it should zoom back down
        // to the original bounds and hide the expanded image.
        val finalStartScale = startScale
        // A tap on the expanded image shrinks it back to the thumbnail's start bounds, then hides
        // and resets it.
        originalExpandedImgView.setOnClickListener {
            currentAnimator?.cancel()

            // Animate the four positioning/sizing properties in parallel,
            // back to their original values.
            val set = AnimatorSet()
            set.play(ObjectAnimator.ofFloat(originalExpandedImgView, View.X, startBounds.left.toFloat()))
                .with(ObjectAnimator.ofFloat(originalExpandedImgView, View.Y, startBounds.top.toFloat()))
                .with(ObjectAnimator.ofFloat(originalExpandedImgView, View.SCALE_X, finalStartScale))
                .with(ObjectAnimator.ofFloat(originalExpandedImgView, View.SCALE_Y, finalStartScale))
            set.duration = 300
            set.interpolator = DecelerateInterpolator()
            set.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    resetImageView(originalExpandedImgView)
                }

                // A cancelled shrink hides the view at once and resets its image, so it is never
                // left half-sized.
                override fun onAnimationCancel(animation: Animator) {
                    originalExpandedImgView.visibility = View.GONE
                    originalExpandedImgView.setImageResource(R.drawable.ic_default_avatar)
                    currentAnimator = null
                }
            })
            set.start()
            currentAnimator = set
        }
        return true
    }

    fun findExpandedImageView(context: Context?): View? {
        var activity: Activity? = context as? Activity
        if (activity == null) {
            activity = (context as? ContextWrapper)?.baseContext as? Activity
        }

        return activity?.findViewById<ImageView>(R.id.iv_expanded_image)
    }

    /**
     * Acts only while the image is visible. With animation, performClick runs the shrink listener
     * that zoomIn set. Otherwise the view is hidden at once.
     */
    fun dismiss(context: Context?, withAnimation: Boolean) {
        findExpandedImageView(context)
            ?.takeIf {
                val imageView = it as? ImageView
                imageView?.visibility == View.VISIBLE
            }
            ?.apply {
                if (withAnimation)
                    performClick()
                else resetImageView(this as ImageView)
            }
    }

    private fun resetImageView(view: ImageView?) {
        view?.let {
            it.visibility = View.GONE
            it.setImageResource(R.drawable.ic_default_avatar)
            // Errors from clearing the Glide request are ignored. The view is already hidden by
            // then.
            try {
                val requestManager = Glide.with(it.context)
                requestManager.clear(it)
            } catch (e: Exception) {
                // NOP
            }
        }
        // Cleared even when the view is null.
        currentAnimator = null
    }

    fun isExpanded(context: Context?): Boolean = findExpandedImageView(context)?.visibility == View.VISIBLE

    internal fun getLongPressTimeout(): Long =
        longPressTimeoutProvider.value.toLong()

    internal fun getTouchSlop() = touchSlopProvider.value.toFloat()
}
