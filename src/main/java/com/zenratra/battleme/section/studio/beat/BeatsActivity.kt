/*
 * Hosts BeatsFragment as a screen for picking a beat, built with topArgs. Back navigation starts
 * enabled and is switched off once the content is ready, at which point any media playback is also
 * stopped.
 */
package com.zenratra.battleme.section.studio.beat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity
import unnamed.TextUtils2

class BeatsActivity : BaseSecondLevelActivity() {

    override var isBackEnabled: Boolean = true

    override fun createContentFragment2(): BaseFragment = BeatsFragment.newInstance(topArgs)

    override fun getScreenTitle(): String? = TextUtils2.getString(R.string.select_beat_title)

    override fun onContentReady() {
        super.onContentReady()

        stopMediaPlayer()
        isBackEnabled = false
    }

    companion object {
        fun createIntent(context: Context, topArgs: Bundle? = null): Intent {
            val intent = Intent(context, BeatsActivity::class.java)
            // topArgs may be null; in that case the extra is stored as null.
            intent.putExtra("EXTRA_FRAGMENT_TOP_ARGS", topArgs)
            return intent
        }
    }

}
