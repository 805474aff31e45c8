/*
 * Shows RegionFragment as the content of a second-level screen titled with the select-region
 * string, and stops the media player once the content is ready; the intent carries no extras.
 */
package com.zenratra.battleme.v2.ui.activity.section

import android.content.Context
import android.content.Intent
import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.settings.RegionFragment
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity
import unnamed.TextUtils2

class RegionActivity : BaseSecondLevelActivity() {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, RegionActivity::class.java)
        }
    }

    override fun createContentFragment2(): BaseFragment {
        return RegionFragment.newInstance()
    }

    override fun getScreenTitle() = TextUtils2.getString(R.string.select_region)

    override fun onContentReady() {
        super.onContentReady()
        // Called after super.onContentReady, so the base setup runs before playback is stopped.
        stopMediaPlayer()
    }
}
