/*
 * Shows a user's profile, choosing the own-profile or other-user fragment from the id read in
 * loadTopArgs. For other users it adds a share, report and block menu whose actions run through
 * the hosted profile fragment, which supplies the user and records analytics. As HolderProvider it
 * hands out one RecyclerView view pool through getViewHolder, cleared in onDestroy.
 */
package com.zenratra.battleme.v2.ui.activity.section

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.R
import com.zenratra.battleme.section.profile.profile.BaseProfileFragment
import com.zenratra.battleme.section.profile.profile.ProfileOtherFragment
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity
import com.zenratra.battleme.v2.model.User
import unnamed.ComplaintHelper
import unnamed.HolderProvider
import unnamed.ProfileAction
import unnamed.ShareHelper
import unnamed.StateListener
import unnamed.UserSession

class ProfileActivity : BaseSecondLevelActivity(), HolderProvider {

    /**
     * Stays -1 until loadTopArgs copies the profile_user_data extra; the fragment choice and the
     * menu methods compare it with the session user.
     */
    var profileUserId: Int = -1

    private val recycledViewPool = RecyclerView.RecycledViewPool()

    override fun createContentFragment2(): BaseFragment {
        val fragment = if (profileUserId == UserSession.getUserId()) {
            // For the own profile, the customization and current-user-action flags come from
            // extras that default to false; the other branch reads only the delayed-trial flag.
            val openCustomization = intent.getBooleanExtra("ARG_OPEN_CUSTOMIZATION", false)
            val applyCurrentUserActions = intent.getBooleanExtra("ARG_APPLY_CURRENT_USER_ACTIONS", false)
            BaseProfileFragment.createInstance(profileUserId, openCustomization = openCustomization, applyCurrentUserActions = applyCurrentUserActions)
        } else {
            val askForTrialDelayed = intent.getBooleanExtra("ARG_ASK_FOR_TRIAL_DELAYED", false)
            BaseProfileFragment.createWithTrialDelay(profileUserId, askForTrialDelayed)
        }
        return fragment
    }

    override fun getScreenTitle() = getString(R.string.profile)

    override fun loadTopArgs() {
        // Fills the id only while it is still -1, so a value already set is kept; a missing extra
        // leaves it at -1.
        if (intent != null && profileUserId == -1) {
            profileUserId = intent.getIntExtra("profile_user_data", -1)
        }
    }

    override fun getViewHolder() = recycledViewPool

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The menu appears only for a logged-in visitor on someone else's profile; a guest or the
        // owner gets the default result.
        return if (UserSession.isLoggedIn() && profileUserId != UserSession.getUserId()) {
            menuInflater.inflate(R.menu.profile_actions, menu)
            true
        } else {
            super.onCreateOptionsMenu(menu)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        recycledViewPool.clear()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only a fragment found under ProfileOtherFragment's class is used; without one, every
        // item goes to default handling. Inside run, user2, userId and trackAction belong to the
        // fragment, and a missing user2 is replaced by a User built from its userId.
        return (findFragmentByClass(ProfileOtherFragment::class.java) as? BaseProfileFragment)?.run {
            val user = user2 ?: User(userId)
            var handled = true
            when (item?.itemId) {
                R.id.action_share -> {
                    trackAction(ProfileAction.THREE_DOTS_SHARE)
                    ShareHelper.share(this@ProfileActivity, user.userId)
                }
                R.id.action_report -> {
                    trackAction(ProfileAction.THREE_DOTS_REPORT)
                    ComplaintHelper.showReportDialog(this@ProfileActivity, user)
                }
                R.id.block -> {
                    trackAction(ProfileAction.THREE_DOTS_BLOCK)
                    // Shows the activity's progress on onFinish and hides it on onRestoreState,
                    // whatever success says.
                    ComplaintHelper.reportBlockUser(this@ProfileActivity, user, object : StateListener {
                        override fun onFinish() {
                            this@ProfileActivity.showProgress()
                        }

                        override fun onRestoreState(success: Boolean, savedData: Bundle?) {
                            this@ProfileActivity.hideProgress()
                        }
                    })
                }
                else -> handled = super@ProfileActivity.onOptionsItemSelected(item)
            }
            handled
        } ?: super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // On the owner's profile the block item is hidden if it is present.
        if (profileUserId == UserSession.getUserId()) {
            // Hide Block action
            menu?.findItem(R.id.block)?.isVisible = false
        }
        return super.onPrepareOptionsMenu(menu)
    }

    companion object {

        @JvmStatic
        fun createIntent(context: Context, userId: Int): Intent {
            return Intent(context, ProfileActivity::class.java).apply {
                putExtra("profile_user_data", userId)
            }
        }

        /**
         * Uses the same id key as createIntent, plus the flag that createContentFragment2 passes
         * to createWithTrialDelay for other users' profiles.
         */
        fun createDelayedTrialIntent(context: Context, userId: Int, askForTrialDelayed: Boolean): Intent {
            return Intent(context, ProfileActivity::class.java).apply {
                putExtra("profile_user_data", userId)
                putExtra("ARG_ASK_FOR_TRIAL_DELAYED", askForTrialDelayed)
            }
        }
    }

}
