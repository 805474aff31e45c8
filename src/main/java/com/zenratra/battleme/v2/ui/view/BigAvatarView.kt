/*
 * Frame view holding an avatar image plus two overlay badges: a skin image loaded by URL and a
 * winner mark. loadTrackAvatar hands the track to ImageLoader with a placeholder chosen from its
 * flags. clearAvatar undoes Glide loading and touch listeners before blanking the image. Clicks on
 * the inner avatar are reported as clicks on this whole view.
 */
package com.zenratra.battleme.v2.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.ImageSection
import com.zenratra.battleme.v2.model.Track
import kotlinx.android.synthetic.main.layout_big_avatar.view.*
import unnamed.ImageExpandHelper
import unnamed.ImageLoader

class BigAvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    init {
        inflateLayout(context)
    }

    fun inflateLayout(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.layout_big_avatar, this, true)
    }

    fun clearAvatar() {
        // Any exception from clearing is swallowed, so the image is still set to null below.
        try {
            Glide.with(context).clear(ivAvatar)
            ImageExpandHelper.clearTouchListeners(ivAvatar)
            Glide.with(context).clear(ivAvatar)
        } catch (e: Exception) {
        }

        ivAvatar.setImageDrawable(null)
    }

    /**
     * isTrack outranks the other flags. Otherwise isCollab picks the collab pair and isFirst picks
     * first or second. Example: isTrack false, isCollab false and isFirst false give
     * ic_placeholder_battle_second.
     */
    fun loadTrackAvatar(track: Track?, isTrack: Boolean = true, isCollab: Boolean = false, isFirst: Boolean = true) {
        ImageLoader.loadTrackImage(context, ivAvatar, track, ImageSection.RADIO, false, true,
                if (isTrack) R.drawable.ic_placeholder_track else if (isCollab) {
                    if (isFirst) R.drawable.ic_placeholder_collab_first else R.drawable.ic_placeholder_collab_second
                } else {
                    if (isFirst) R.drawable.ic_placeholder_battle_first else R.drawable.ic_placeholder_battle_second
                })
    }

    fun setBadgeSkin(url: String?) {
        // A null or empty URL hides the skin with INVISIBLE, which keeps its layout space.
        if (url.isNullOrEmpty()) {
            ivBadgeSkin.visibility = View.INVISIBLE
        } else {
            ivBadgeSkin.visibility = View.VISIBLE
            Glide.with(context)
                    .load(url)
                    .into(ivBadgeSkin)
        }
    }

    fun setWinnerBadgeVisible(show: Boolean) {
        ivBadgeWinner.setVisibility(if (show) View.VISIBLE else View.INVISIBLE)
    }

    fun setAvatarDrawable(avatarDrawable: Drawable) {
        ivAvatar.setImageDrawable(avatarDrawable)
    }

    override fun setOnClickListener(clickListener: View.OnClickListener?) {
        // The listener is attached to the inner image, but onClick passes this view as the clicked
        // view. A null listener still installs a wrapper that does nothing.
        ivAvatar?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clickListener?.onClick(this@BigAvatarView)
            }
        })
    }
}
