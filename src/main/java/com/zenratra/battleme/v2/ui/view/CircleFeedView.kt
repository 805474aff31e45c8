/*
 * Small circular avatar for a feed item, with an optional pulsing scale animation. loadFeedAvatar
 * finds the user behind a Battle turn, Track, User or Photo, falls back to DraftRepository when
 * that user has no userpic, and passes the result to ImageLoader. updateAnimation builds its
 * ScaleAnimation once from measured sizes and caches it. stopAnimation only clears the running
 * animation from the image and keeps the cached one.
 */
package com.zenratra.battleme.v2.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.ImageSection
import com.zenratra.battleme.v2.model.Photo
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.news.Feed
import kotlinx.android.synthetic.main.layout_circle_small_view.view.*
import unnamed.DraftRepository
import unnamed.ImageExpandHelper
import unnamed.ImageLoader

class CircleFeedView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Built lazily by updateAnimation and reused afterwards. It stays null until both this view
     * and the image have non-zero width.
     */
    private var animation: Animation? = null

    init {
        inflateLayout(context)
    }

    fun stopAnimation() {
        updateAnimation(false)
    }

    fun inflateLayout(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.layout_circle_small_view, this, true)
    }

    fun loadFeedAvatar(feed: Feed, turnIndex: Int) {
        var user: User? = null
        if (feed is Battle) {
            // Null when tracks is null or turnIndex is out of range, which leaves user null.
            val item = feed.tracks?.getOrNull(turnIndex)
            user = item?.user
        } else if (feed is Track) {
            user = feed.user
        } else if (feed is User) {
            user = feed
        } else if (feed is Photo) {
            user = feed.user
        }
        // A feed of any other type, or one with no user, passes null on to ImageLoader.
        if (user != null && user.userpic == null) {
            user = DraftRepository.getInstance().getUser(user.userId)
        }
        ImageLoader.loadUserAvatar(context, ivCircleAvatar, user, ImageSection.ICON, true)
    }

    fun clearImage() {
        ImageExpandHelper.clearTouchListeners(ivCircleAvatar)
    }

    fun updateAnimation(start: Boolean) {
        if (!start) {
            ivCircleAvatar.clearAnimation()
        } else {
            if (animation == null) {
                if (width != 0 && ivCircleAvatar.width != 0) {
                    // The scale grows the image to this view's width around the image's center.
                    // Example: with this view 120 px wide and the image 80 px, scale is 1.5.
                    // REVERSE with repeat count -1 pulses back and forth without end, each leg
                    // lasting 500 ms.
                    val scale = width / ivCircleAvatar.width.toFloat()
                    animation = ScaleAnimation(1f, scale, 1f, scale, (ivCircleAvatar.width / 2).toFloat(), (ivCircleAvatar.height / 2).toFloat())
                    animation!!.setRepeatMode(Animation.REVERSE)
                    animation!!.setRepeatCount(-1)
                    animation!!.setDuration(500)
                }
                if (animation == null) {

                    // Add post if animation wasn't initialized and check it again
                    ivCircleAvatar.post { updateAnimation(true) }
                    return
                }
            }
            // Each call with start true restarts the same cached animation.
            ivCircleAvatar.startAnimation(animation)
        }
    }

    fun setImageDrawable(placeholder: Drawable) {
        ivCircleAvatar.setImageDrawable(placeholder)
    }

    fun setImageResource(res: Int) {
        ivCircleAvatar.setImageResource(res)
    }

    override fun setOnClickListener(onClickListener: View.OnClickListener?) {
        ivCircleAvatar.setOnClickListener(onClickListener)
    }
}
