package com.zenratra.battleme.v2.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.zenratra.battleme.v2.model.UserPlaybackState

/**
 * A round avatar of the mini player: the voice that plays is ACTIVE, the other voice of a battle
 * is MUTE and shown dimmed.
 */
class PlaybackAvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    val imageView: ImageView = ImageView(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }

    var state: UserPlaybackState = UserPlaybackState.DEFAULT
        set(value) {
            field = value
            imageView.alpha = if (value == UserPlaybackState.MUTE) 0.5f else 1f
        }
}
