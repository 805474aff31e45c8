/*
 * Shows the following list for a user. createIntent puts the user id into the top arguments under
 * EXTRA_USER_ID, and createContentFragment2 hands those arguments unchanged to FollowingFragment.
 */
package com.zenratra.battleme.v2.ui.activity.section

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.users.list.FollowingFragment
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity
import unnamed.TextUtils2

class FollowingActivity : BaseSecondLevelActivity() {

    override fun createContentFragment2(): BaseFragment = BaseFragment.newInstance(this, FollowingFragment::class.java, topArgs)

    override fun getScreenTitle() = TextUtils2.getString(R.string.following)

    companion object {
        // Uses the same key as FollowersActivity.
        fun createIntent(context: Context, userId: Int) = Intent(context, FollowingActivity::class.java).apply {
            BaseSecondLevelActivity.putTopArgs(this, Bundle().apply { putInt("EXTRA_USER_ID", userId) })
        }
    }
}
