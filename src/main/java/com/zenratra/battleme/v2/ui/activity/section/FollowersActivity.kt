/*
 * Shows the followers list for the user id stored in the top arguments. On the owner's own list,
 * the first back press becomes a one-time premium offer. The offer flag is kept in AppPrefs, and
 * the offer screen is started with request code 22, whose result closes this screen.
 */
package com.zenratra.battleme.v2.ui.activity.section

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.users.list.FollowersFragment
import com.zenratra.battleme.section.shop.premium.OnboardingPremiumActivity
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity
import com.zenratra.battleme.v2.base.BattleMeIntent
import unnamed.AppPrefs
import unnamed.PurchaseSection
import unnamed.SettingsManager
import unnamed.TextUtils2
import unnamed.UserSession

class FollowersActivity : BaseSecondLevelActivity() {

    /**
     * Read lazily from the top arguments that createIntent writes, with -1 when the id is absent.
     */
    private val profileUserId: Int by lazy { topArgs.getInt("EXTRA_USER_ID", -1) }

    override fun createContentFragment2(): BaseFragment = BaseFragment.newInstance(this, FollowersFragment::class.java, topArgs)

    override fun getScreenTitle() = TextUtils2.getString(R.string.followers)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            22 -> finish()
        }
    }

    override fun onBackPressed() {
        // Example: an owner with no stored flag and no premium gets the offer on the first press
        // and stays here. If the owner is premium by then, the flag is still set but nothing
        // starts, so that press is absorbed. Later presses go back normally.
        if (profileUserId == UserSession.getUserId() && !isTrialShown) {
            isTrialShown = true
            if (!SettingsManager.isPremium()) {
                BattleMeIntent.startActivityFromFragment(this, null, OnboardingPremiumActivity.createIntent(this, PurchaseSection.FOLLOWERS), 22)
            }
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        var isTrialShown: Boolean
            get() = AppPrefs.getInstance().getBoolean("SP_KEY_FOLLOWERS_TRIAL_SHOWN", SettingsManager.isPremium())
            set(value) {
                AppPrefs.getInstance().putBoolean("SP_KEY_FOLLOWERS_TRIAL_SHOWN", value)
            }

        fun createIntent(context: Context, userId: Int) = Intent(context, FollowersActivity::class.java).apply {
            BaseSecondLevelActivity.putTopArgs(this, Bundle().apply { putInt("EXTRA_USER_ID", userId) })
        }
    }

}
