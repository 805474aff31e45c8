/*
 * Hosts a TopFragment whose arguments come from the launching intent: createIntent packs section,
 * filter and search flag with putTopArgs, and createContentFragment2 hands topArgs to
 * TopFragment.newInstance. Back navigation depends on whether this activity is the task root.
 */
package com.zenratra.battleme.section.top

import android.content.Context
import android.content.Intent
import com.zenratra.battleme.section.main.MainTabActivity
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.model.top.TopFilter
import com.zenratra.battleme.v2.model.top.TopSection

class TopActivity : BaseSecondLevelActivity() {

    override fun getScreenTitle(): String? = ""

    override fun createContentFragment2(): BaseFragment = TopFragment.newInstance(bundle = topArgs)

    /**
     * When nothing sits beneath this activity in its task, back starts MainTabActivity with
     * "discover_key" through startClearTask instead of finishing into an empty task.
     */
    override fun onBackPressed() {
        if (isTaskRoot) {
            BattleMeIntent.startClearTask(this, MainTabActivity.buildIntent(this, "discover_key"))
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        fun createIntent(context: Context, section: TopSection? = null, filter: TopFilter? = null, isSearch: Boolean = false): Intent {
            return Intent(context, TopActivity::class.java).apply {
                // Null section or filter is allowed; createArguments stores only their names.
                putTopArgs(this, TopFragment.createArguments(section, filter, isSearch))
            }
        }
    }
}
