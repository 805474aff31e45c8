/*
 * Hosts JudgeSelectionFragment in a second-level screen with no title. Back navigation is enabled
 * only when singleSelection is true, and nothing in this class ever sets it. Media playback is
 * stopped once the content is ready.
 */
package com.zenratra.battleme.section.battle.judge

import android.content.Context
import android.content.Intent
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity
import unnamed.NavigationHelper

class JudgeSelectionActivity : BaseSecondLevelActivity() {

    private var singleSelection = false

    override fun getScreenTitle(): String? = null

    override val isBackEnabled get() = singleSelection

    override fun createContentFragment2(): BaseFragment = JudgeSelectionFragment()

    override fun onContentReady() {
        stopMediaPlayer()
    }

    companion object Launcher {

        fun createIntent(context: Context) = Intent(context, JudgeSelectionActivity::class.java)

    }
}
