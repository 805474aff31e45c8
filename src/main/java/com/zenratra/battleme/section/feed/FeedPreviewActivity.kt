/*
 * Shows a FeedPreviewFragment as a second-level screen titled with the radio tab string. The
 * companion builds the launch intent, nesting item uid, push flag and play-on-open flag in one
 * bundle under "EXTRA_FRAGMENT_TOP_ARGS". Back handling sends the user to the main tab screen when
 * this activity is the task root.
 */
package com.zenratra.battleme.section.feed

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.zenratra.battleme.R
import com.zenratra.battleme.section.main.MainTabActivity
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity
import com.zenratra.battleme.v2.base.BattleMeIntent

class FeedPreviewActivity : BaseSecondLevelActivity() {

    /**
     * isBackEnabled returns this flag, so the back control is off while it stays false.
     */
    var playOnOpen = false

    override val isBackEnabled: Boolean
        get() = playOnOpen

    override fun createContentFragment2(): BaseFragment {
        return Fragment.instantiate(this, FeedPreviewFragment::class.java.name, topArgs) as BaseFragment
    }

    override fun getScreenTitle(): String {
        return getString(R.string.tab_radio)
    }

    override fun onBackPressed() {
        // As task root there is nothing beneath this activity, so the main tabs open on a cleared
        // task at the "feed_key" tab instead of the app closing.
        if (isTaskRoot) {
            BattleMeIntent.startClearTask(this, MainTabActivity.buildIntent(this, "feed_key"))
        } else {
            super.onBackPressed()
        }
    }

    companion object {

        /**
         * With defaults, itemUid is null and both flags are false; a null uid is still put into
         * the bundle.
         */
        fun buildIntent(context: Context, itemUid: String? = null, fromPush: Boolean = false, playOnOpen: Boolean = false): Intent {
            return Intent(context, FeedPreviewActivity::class.java).apply {
                putExtra("EXTRA_FRAGMENT_TOP_ARGS", Bundle().apply {
                    putString("EXTRA_ITEM_UID", itemUid)
                    putBoolean("EXTRA_FROM_PUSH", fromPush)
                    putBoolean("EXTRA_PLAY_ON_OPEN", playOnOpen)
                })
            }
        }

        // Static entry point for Java callers, using the default flags
        @JvmStatic
        fun createIntent(context: Context, itemUid: String?): Intent {
            return buildIntent(context, itemUid)
        }
    }
}
