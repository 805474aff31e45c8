/*
 * Hosts a full-screen video player for a single URL. newIntent wraps the URL and battler name in a
 * Track, User and PlaybackItem and stores it in the top args under ARG_PLAYBACK_ITEM, which
 * createContentFragment2 reads back to build the player fragment. The screen stays on only while
 * the activity is started.
 */
package com.zenratra.battleme.section.video.preview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity
import com.zenratra.battleme.v2.model.PlaybackItem
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.User

class VideoPlayerActivity : BaseSecondLevelActivity() {

    override fun createContentFragment2(): BaseFragment = VideoPlayerFragment.newInstance(topArgs.getParcelable("ARG_PLAYBACK_ITEM"))

    override fun onStart() {
        super.onStart()
        // Keep-screen-on is added in onStart and cleared in onStop, so it lasts only while the
        // activity is visible.
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onStop() {
        super.onStop()
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    companion object {

        /**
         * A null battlerName leaves the user's displayName null; the item travels as a Parcelable
         * through the top-args bundle.
         */
        fun newIntent(context: Context, url: String, battlerName: String?): Intent {
            val track = Track(1).apply {
                this.url = url
                user = User().apply {
                    displayName = battlerName
                }
            }
            val item = PlaybackItem(track)
            val intent = Intent(context, VideoPlayerActivity::class.java)
            val args = Bundle().apply {
                putParcelable("ARG_PLAYBACK_ITEM", item)
            }
            BaseSecondLevelActivity.putTopArgs(intent, args)
            return intent
        }

    }

    override val isBackEnabled2 = false

    override fun getScreenTitle() = ""
}
