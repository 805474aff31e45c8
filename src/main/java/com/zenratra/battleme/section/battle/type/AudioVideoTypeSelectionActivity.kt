/*
 * Hosts AudioVideoTypeSelectionFragment as an untitled second-level screen, opened through the
 * Intent that newIntent builds.
 */
package com.zenratra.battleme.section.battle.type

import android.content.Context
import android.content.Intent
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity

class AudioVideoTypeSelectionActivity : BaseSecondLevelActivity() {

    var closeEnabled: Boolean = false

    /**
     * The getter re-reads closeEnabled on each access, so a later change to the flag takes effect;
     * the flag starts as false.
     */
    override val isBackEnabled get() = closeEnabled

    override fun getScreenTitle(): String? = null

    override fun createContentFragment2(): BaseFragment = AudioVideoTypeSelectionFragment()

    override fun onContentReady() {
        stopMediaPlayer()
    }

    companion object {
        fun newIntent(context: Context) = Intent(context, AudioVideoTypeSelectionActivity::class.java)
    }

}
