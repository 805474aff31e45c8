package com.zenratra.battleme.section

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zenratra.battleme.R
import com.zenratra.battleme.section.draft.DraftsFragment
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity

/**
 * The user's drafts (DraftsFragment), opened with the fragment's arguments (null for the default).
 */
class DraftsActivity : BaseSecondLevelActivity() {

    override fun createContentFragment2(): BaseFragment = BaseFragment.newInstance(this, DraftsFragment::class.java, topArgs)

    override fun getScreenTitle() = getString(R.string.drafts)

    companion object {
        @JvmStatic
        fun createIntent(context: Context, args: Bundle?) = Intent(context, DraftsActivity::class.java).apply {
            args?.let { BaseSecondLevelActivity.putTopArgs(this, it) }
        }
    }
}
